package xml;

/**
 * The attributes of one element; getValue returns null when the attribute is absent.
 */
public interface IAttributesWrapper
{
	public String getValue(String name);
}
