package entities.fluids;

/**
 * Fixture user data of things a fluid acts on. The fluid passes itself on entry and null on exit.
 */
public interface ISwimmer {
	void setFluid(Fluid<?> fluid);
}
