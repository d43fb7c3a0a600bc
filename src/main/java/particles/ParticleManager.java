/*
 * Loads each named particle template from disk once and caches it, then spawns copies at positions
 * scaled by 8 and tracks them in pooled containers. Non-additive effects go to the front of the
 * list and additive ones to the end, so each draw pass renders additive effects last. Every draw
 * call does several things for each effect: it pauses or resumes emission through its
 * PauseChecker, draws or fast-updates it depending on whether it is near the camera, and frees
 * finished or off-screen one-shot effects back to the pool. Script objects of the spawn-particle
 * kind reach the same add path through actOn.
 */
package particles;

import camera.Camera;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import physics.Simulator;
import physics.userdata.GroundUserData;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.SpawnParticleSO;

import servicelocator.SL;

import utils.FileUtils;
import utils.ParticleUtils;
import utils.TextureLoader;

public class ParticleManager implements IScriptable{

	/**
	 * Live effects in draw order; draw removes entries from it while iterating.
	 */
	private final ArrayList<ParticleContainer> entities = new ArrayList<ParticleContainer>();
	/**
	 * Loaded templates keyed by particle file name; each spawned effect is copied from these, so a
	 * file is read at most once until unload.
	 */
	private final Map<String, ParticleEffect> masters = new HashMap<String, ParticleEffect>();
	private final Pool<ParticleContainer> containerPool = new Pool<ParticleContainer>() {
		@Override
		protected ParticleContainer newObject() {
			return new ParticleContainer();
		}
	};
	
	/**
	 * When true, effects whose first emitter is not marked behind are built with the Box2D world
	 * so they can hit ground fixtures.
	 */
	private final boolean particlePhysics;
	
	public ParticleManager(boolean particlePhysics){
		this.particlePhysics = particlePhysics;
	}
	
	public ParticleEffect add(String particleFile, float x, float y, float rot){
		return add(particleFile, x, y, null, null, false, rot, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, Color color){
		return add(particleFile, x, y, rc, null, false, 0, color);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, Color color){
		return add(particleFile, x, y, null, null, false, 0, color);
	}
	
	public ParticleEffect add(String particleFile, float x, float y){
		return add(particleFile, x, y, null, null, false, 0, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, boolean fastForwardBegin){
		return add(particleFile, x, y, null, null, fastForwardBegin, 0, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc){
		return add(particleFile, x, y, rc, pc, false, 0, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc, Color color){
		return add(particleFile, x, y, rc, pc, false, 0, color);
	}

	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc){
		return add(particleFile, x, y, rc, null, false, 0, null);
	}
	
	/**
	 * All other overloads land here with defaults of null checkers, no fast-forward, rotation 0
	 * and no tint.
	 */
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc, boolean fastForwardBegin, float rot, Color color){
		if(!masters.containsKey(particleFile)){
			ParticleEffect master = new ParticleEffect();
			FileHandle fh = FileUtils.internal("particles/" + particleFile + ".particle");
			master.load(fh, TextureLoader.getEntityAtlas(), "");
			masters.put(particleFile, master);
		}
		ParticleEffect master = masters.get(particleFile);
		
		// Only the first emitter decides ground collision and, further down, additive ordering for
		// the whole effect.
		boolean collideWithGround = !master.getEmitters().get(0).isBehind();
		ParticleEffect effect;
		if(collideWithGround && particlePhysics){
			effect = new MyParticleEffectBox2D(SL.get(Simulator.class).getWorld(), cwc, master);
		}else{
			effect = new ParticleEffect(master);
		}
		
		// Coordinates are scaled by 8 before use, e.g. x=2 becomes 16; pointInAABB scales the
		// camera size by the same factor.
		effect.setPosition(8.0f * x, 8.0f * y);
		if(rot != 0){
			ParticleUtils.rotate(effect, rot);
		}
		if(color != null){
			ParticleUtils.color(effect, color);
		}
		
		effect.start();
		// A tiny first step after start gives the effect initial state before it is first drawn.
		effect.update(0.001f);
		// Fast-forward runs 100 random steps of 0.5 to 1 seconds, so between 50 and 100 seconds of
		// simulated time pass before the effect is returned.
		if(fastForwardBegin){
			for(int i = 0; i < 100; i++){
				effect.update(MathUtils.random(0.5f, 1f));
			}
		}
		
		ParticleContainer tmpPC = containerPool.obtain();
		tmpPC.init(effect, rc, pc);
		boolean additive = tmpPC.pe.getEmitters().get(0).isAdditive();
		if(!additive){
			entities.add(0, tmpPC);
		}else{
			entities.add(entities.size(), tmpPC);
		}
		
		return effect;
	}
	
	public interface RemoveChecker{
		public boolean shouldRemove();
	}
	
	public interface PauseChecker{
		public boolean isPaused();
	}
	
	public void unload(){
		masters.clear();
		entities.clear();
	}
	
	/**
	 * Pause handling uses tmpEmissions as the paused flag. On pausing, each emitter's emission
	 * range is saved and set to zero. On resuming, the saved ranges are restored and the flag is
	 * cleared.
	 */
	public void draw(SpriteBatch sb, Camera c, float dTime){
		// render all active particles
		Vector3 cp = c.getPosition();
		Vector2 cs = c.getSizeSI();
		int l = entities.size();
		for(int i = 0; i < l; i++){
			ParticleContainer e = entities.get(i);
			ParticleEmitter peFirst = e.pe.getEmitters().get(0);
			float x = peFirst.getX();
			float y = peFirst.getY();

			if(e.pc != null){
				if(e.pc.isPaused() && e.tmpEmissions == null){
					Array<ParticleEmitter> emitters = e.pe.getEmitters();
					int s = emitters.size;
					e.tmpEmissions = new ParticleEmitter.ScaledNumericValue[s];
					for(int j = 0; j < s; j++){
						ParticleEmitter emitter = emitters.get(j);
						e.tmpEmissions[j] = new ParticleEmitter.ScaledNumericValue();
						e.tmpEmissions[j].load(emitter.getEmission());
						emitter.getEmission().setHigh(0);
						emitter.getEmission().setLow(0);
						emitter.reset();
					}
				}else if(!e.pc.isPaused() && e.tmpEmissions != null){
					Array<ParticleEmitter> emitters = e.pe.getEmitters();
					int s = emitters.size;
					for(int j = 0; j < s; j++){
						ParticleEmitter emitter = emitters.get(j);
						emitter.getEmission().load(e.tmpEmissions[j]);
						emitter.reset();
					}
					e.tmpEmissions = null;
				}
			}

			if(pointInAABB(x, y, 30, cp, cs)){
				// effect is in current viewport, draw it
				if(e.pe.isComplete() && !peFirst.isContinuous()){
					// effect is complete and ready for removal (continuous effects are complete after spawning everything)
					containerPool.free(entities.remove(i));
					// Stepping back the index and length keeps the loop on the element that slid
					// into slot i after the removal.
					i--;
					l--;
				}else{
					if(e.rc != null && e.rc.shouldRemove()){
						// Lets the effect run out instead of restarting; once complete and no
						// longer continuous, the branch above frees it.
						e.pe.allowCompletion();
					}
					e.pe.draw(sb, dTime);
				}
			}else{
				if(!peFirst.isContinuous()){
					// Effect is not in current viewport -> not visible and not continuous, remove
					containerPool.free(entities.remove(i));
					i--;
					l--;
				}else{
					// Effect is not in current viewport -> not visible but continuous, update so that it doesn't pop in when entering viewport
					e.pe.update(dTime);
				}
			}
		}
		// Resets the batch to standard alpha blending, since additive emitters change the blend
		// function while drawing.
		sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * Tests the point against the camera rectangle grown by threshold on each side. Example:
	 * camera x=0 with width 10 gives a half-width of 40, so x=65 counts as inside (35 is not
	 * greater than 40), while x=71 is outside.
	 */
	private boolean pointInAABB(float x, float y, float threshold, Vector3 bp, Vector2 bs){
		return !(x-threshold > bp.x + bs.x * 8.0f / 2 ||
				 x+threshold < bp.x - bs.x * 8.0f / 2 ||
			   	 y-threshold > bp.y + bs.y * 8.0f / 2 || 
			   	 y+threshold < bp.y - bs.y * 8.0f / 2);
	}
	
	/**
	 * Passed to physics-enabled effects; only fixtures carrying GroundUserData count as
	 * collidable.
	 */
	private final CollideWithCallback cwc = new CollideWithCallback() {
		
		@Override
		public boolean collide(Fixture f) {
			return f.getUserData() instanceof GroundUserData;
		}
	};
	
	/**
	 * Pooled holder pairing an effect with its optional checkers; tmpEmissions holds emission
	 * ranges saved while the effect is paused.
	 */
	private class ParticleContainer implements Pool.Poolable{
		private ParticleEffect pe;
		private RemoveChecker rc;
		private PauseChecker pc;
		private ParticleEmitter.ScaledNumericValue[] tmpEmissions = null;
		
		public ParticleContainer(){}
		
		public void init(ParticleEffect pe, RemoveChecker rc, PauseChecker pc){
			this.pe = pe;
			this.rc = rc;
			this.pc = pc;
		}

		@Override
		public void reset() {
			// drop emissions saved for a previous effect
			tmpEmissions = null;
		}
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// Other script object types are ignored; the method always returns null, so no pause hook
		// is installed.
		if(so instanceof SpawnParticleSO){
			SpawnParticleSO spso = (SpawnParticleSO)so;
			add(spso.name, spso.position.x, spso.position.y, spso.fastForwardBegin);
		}
		return null;
	}
}
