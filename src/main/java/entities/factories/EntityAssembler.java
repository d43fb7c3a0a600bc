package entities.factories;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import entities.EntityManager;
import entities.MyEntity;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnpointManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;

import servicelocator.SL;

/**
 * Builds entities from their data objects by naming convention. Classes are resolved by reflection
 * and cached.
 */
public class EntityAssembler {

	/**
	 * Static caches, shared by every assembler. classMap keeps only classes that were found;
	 * lookups that miss are retried on every call.
	 */
	private static final Map<String,Class<?>> classMap = new HashMap<String, Class<?>>();
	/**
	 * A null value is cached on purpose to mean "no factory class exists", so Class.forName is
	 * tried once per name.
	 */
	private static final Map<String,Class<?>> factoryMap = new HashMap<String, Class<?>>();
	/**
	 * Keyed by simple class name, e.g. "AcidFactory". Each assembler has its own instances.
	 */
	private final Map<String,Object> factories = new HashMap<String, Object>();

	/**
	 * Inject a given factory into all subsequent calls to assemble
	 * @param factory the factory
	 */
	public void injectFactory(Object factory) {
		// The key is the simple name, so this factory replaces any previous one and is used
		// instead of a no-arg instance. Factories without a no-arg constructor, such as
		// AcidFactory or PayGateFactory, must be injected. Otherwise getConstructor fails and
		// assemble returns null.
		String fn = extractClassName(factory);
		factories.put(fn, factory);
	}

	private String extractClassName(Object o) {
		String[] tmp = o.getClass().getName().split("\\.");
		tmp = tmp[tmp.length-1].split("\\$");
		// in case we have entity-internal data classes, i.e. entities.hero.Hero$HeroData, we have to
		// get the actual class name, which is the last part of the name
		return tmp[tmp.length-1];
	}

	/**
	 * Assemble an entity from the given entity data.
	 * First, the entities name is extracted from the data classes name.
	 * The data class is always <EntityName>Data, and the class <EntityName> is searched in the entities packages.
	 * If the class has a factory (injected into the assembler via assembler.injectFactory(Object factory),
	 * or else created with its no-argument constructor), the factory class name is
	 * entities.factories.<EntityName>Factory.
	 * If there is a factory, we call factory.create(<EntityData>), if there is no factory, we call
	 * the constructor of the class, with the <EntityName>Data object as the only argument.
	 * @param ed the data
	 * @return the created Entity
	 */
	public MyEntity<?> assemble(MyEntity.MyEntityData ed) {
		MyEntity<?> entity;

		Class<?> cd = ed.getClass();

		String dataClassName = extractClassName(ed);
		// "HeroData" gives "Hero". A data class name without "Data" gives index -1 and throws
		// StringIndexOutOfBoundsException, which is not caught here.
		String className = dataClassName.substring(0, dataClassName.lastIndexOf("Data"));

		try {
			String factoryClassName = className + "Factory";
			Class<?> c;
			// containsKey is used rather than get, because a stored null is a valid cached answer.
			if (factoryMap.containsKey(factoryClassName)) {
				c = factoryMap.get(factoryClassName);
			} else {
				try {
					c = Class.forName("entities.factories." + factoryClassName);
					factoryMap.put(factoryClassName, c);
				} catch (ClassNotFoundException e) {
					c = null;
					factoryMap.put(factoryClassName, null);
				}
			}

			if (c != null) {
				// we have a factory class for this entity
				if (!factories.containsKey(factoryClassName)) {
					Constructor<?> cc = c.getConstructor();
					factories.put(factoryClassName, cc.newInstance());
				}

				Object factory = factories.get(factoryClassName);
				// Only a create taking exactly the data class matches. Creates with extra
				// arguments (Hero, Wisp, Worm factories) are not found, so those entities cannot
				// be assembled here.
				Method m = c.getMethod("create", cd);
				Object r = m.invoke(factory, ed);
				// The factory path does no spawnpoint, script, camera or rail registration. The
				// factory must do what it needs itself.
				entity = (MyEntity<?>)r;
			} else {
				Class<?> ec = createEntityClassObject(className);
				// The entity class needs a public constructor taking exactly its data class.
				Constructor<?> cc = ec.getConstructor(cd);

				entity = (MyEntity<?>) cc.newInstance(ed);

				SL.get(EntityManager.class).addDeferred(entity);

				if (entity instanceof ISpawnpoint) {
					SL.get(SpawnpointManager.class).addSpawnpoint((ISpawnpoint)entity);
				}
				if (entity instanceof IScriptable) {
					SL.get(ScriptManager.class).addScriptable((IScriptable)entity);
				}
				if (entity instanceof IAttractingEntity) {
					for (IAttractor a : ((IAttractingEntity) entity).getAttractors()) {
						SL.get(Camera.class).registerAttractor(a);
					}
				}

				// if the rail manager is not hardened yet, we collect rail candidates from the new entity
				if (!SL.get(RailManager.class).isHardened()) {
					// first, try to find a method to get the candidates
					// then call it on the entity
					// the return value is one or more candidates
					try {
						// createRC is tried first. createRCs is only tried when createRC does not
						// exist. Both must be public and take no arguments.
						Method createRCMethod = ec.getMethod("createRC");
						Object ret = createRCMethod.invoke(entity);
						if (ret instanceof RailManager.RailCandidate) {
							SL.get(RailManager.class).addCandidate((RailManager.RailCandidate) ret);
						}
					} catch (NoSuchMethodException e) {
						try {
							Method createRCMethod = ec.getMethod("createRCs");
							// Each list element is cast to RailCandidate. Any other element type
							// throws ClassCastException, which is not caught.
							Object ret = createRCMethod.invoke(entity);
							if (ret instanceof List) {
								List<?> rcs = (List<?>)ret;
								for (Object rc : rcs) {
									SL.get(RailManager.class).addCandidate((RailManager.RailCandidate)rc);
								}
							}
						} catch (NoSuchMethodException e1) {
						}
					}
				}
			}
			// Errors from the called constructor or create arrive wrapped as
			// InvocationTargetException. They are printed and null is returned. The
			// RuntimeException from createEntityClassObject is not caught and propagates.
			return entity;

		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns the class from the first package starting with "entities" that contains the name.
	 * The order of packageNames decides which wins if several match. Throws RuntimeException if
	 * none does.
	 */
	private Class<?> createEntityClassObject(String className) {
		Class<?> ec = null;
		if (!classMap.containsKey(className)) {
			Package[] packages = Package.getPackages();
			String[] packageNames = new String[packages.length];
			for (int i = 0; i < packages.length; i++) {
				 packageNames[i] = packages[i].getName();
			}
			if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
				// on Android, OSX and others, there is (as far as I can tell) no possibility to get all packages
				// loaded in this run, just those that were loaded during compile time
				// so we go for the safe thing and check for all possible packages
				// on desktop, there will be exactly the same packages and this code can "degrade" gracefully
				packageNames = new String[]{
						"entities",
						"entities.deco",
						"entities.chunks",
						"entities.boss.heli",
						"entities.boss.dummyShield",
						"entities.boss.end",
						"entities.advancedWalker",
						"entities.dummies",
						"entities.enemies",
						"entities.factories",
						"entities.fluids",
						"entities.hero",
						"entities.minigame",
						"entities.spawn",
						"entities.trigger",
						"entities.wind",
						"entities.worm",
						"entities.npcs",
						"entities.riddles"
				};
			}
			for (String p : packageNames) {
				if (p.startsWith("entities")) {
					try {
						ec = Class.forName(p + "." + className);
						classMap.put(className, ec);
						break;
					} catch (ClassNotFoundException e) {
						//Ignore
					}
				}
			}
			if (ec == null) {
				throw new RuntimeException("Class " + className + " not found!");
			}
		} else {
			ec = classMap.get(className);
		}
		return ec;
	}
}
