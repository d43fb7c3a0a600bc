/*
 * Keeps the live entities in a list sorted by Z for drawing, with a map from SID to entity.
 * Additions wait in a deferred list until tick merges them in and re-sorts. Destruction requests
 * wait in a set until the next update removes them. Update, draw and drawFront run each entity
 * inside its own catch, so one failing entity does not stop the rest. The manager also offers
 * editor helpers that find, move, destroy and save entities by position.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.trigger.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import utils.IVisualArea;
import utils.MySpriteBatch;

public class EntityManager {
	
	/**
	 * Sorted by EntityComparator, so lower Z comes first in update and drawing order.
	 */
	private final List<MyEntity<?>> entities = new ArrayList<MyEntity<?>>();
	private final HashMap<Long, MyEntity<?>> IDMap = new HashMap<Long, MyEntity<?>>();
	private final List<MyEntity<?>> deferred = new ArrayList<MyEntity<?>>();
	private final Set<MyEntity<?>> toDestroy = new HashSet<MyEntity<?>>();
	/**
	 * Lets update skip the set lookup when nothing is queued.
	 */
	private boolean toDestroyNonEmpty = false;
	
	public void addDeferred(MyEntity<?> e){
		deferred.add(e);
	}
	
	/**
	 * Queues the entity only; it is removed during the next update's pass over the list.
	 */
	public void destroy_(MyEntity<?> e){
		toDestroy.add(e);
		toDestroyNonEmpty = true;
	}
	
	private void destroy(MyEntity<?> e, boolean silent){
		e.destroy(silent);
		entities.remove(e);
		IDMap.remove(e.getSID());
	}
	
	public void destroyAll(boolean silent){
		for(MyEntity<?> e : entities)
			e.destroy(silent);
		entities.clear();
		IDMap.clear();
	}
	
	public void destroy_(long sid, boolean silent){
		MyEntity<?> e = get(sid);
		if(e != null)
			destroy(e, silent);
	}
	
	/**
	 * Destroys, silently, the entity nearest to (x,y), and only if it lies within 1 unit. For
	 * example, entities at 0.4 and 0.8 units away lead to the one at 0.4 being destroyed.
	 */
	public void destroyAt_(float x, float y){
		Vector2 SICoords = new Vector2(x,y);
		Iterator<MyEntity<?>> it = entities.iterator();
		MyEntity<?> best = null;
		float dist = 99999f;
		while (it.hasNext()){
			MyEntity<?> e = it.next();
			if((best == null && SICoords.dst(e.getPosition().x, e.getPosition().y) < 1f) ||
					(SICoords.dst(e.getPosition().x, e.getPosition().y) < dist)){
				best = e;
				dist = SICoords.dst(e.getPosition().x, e.getPosition().y);
			}
		}
		if(best != null && dist < 1f)
			destroy(best, true);
	}
	
	/**
	 * Overlap test of two axis-aligned boxes given by centre and size. The camera position is
	 * scaled by 0.125 before the comparison.
	 */
	private boolean intersect(float x, float y, float sx, float sy, Vector3 cp, Vector2 cs){
		if(x-sx/2 > cp.x*0.125f+cs.x/2) return false;
		if(sx/2+x < cp.x*0.125f-cs.x/2) return false;
		if(y-sy/2 > cp.y*0.125f+cs.y/2) return false;
		if(sy/2+y < cp.y*0.125f-cs.y/2) return false;
		return true;
	}
	
	public void draw(MySpriteBatch sb, float dTime, Camera c){
		Vector2 cs = c.getSizeSI();
		Vector3 cp = c.getPosition();
		for(int i = 0, l = entities.size(); i < l; i++){
			MyEntity<?> e = entities.get(i);
			MyEntity.Representation r = e.getRepresentation();
			if(r == null)
				continue;
			IVisualArea va = r.getVisualArea();
			if(va == null)
				continue;
			if(!intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs))
				continue;
			// Only entities whose visual area overlaps the camera view are updated and drawn here.
			try{
				r.update(dTime);
				r.draw(sb, c);
			}catch(RuntimeException ex){ex.printStackTrace();} //catch for every drawing in order to not kill the other stuff
		}
	}
	
	public void drawFront(MySpriteBatch sb, Camera c) {
		Vector2 cs = c.getSizeSI();
		Vector3 cp = c.getPosition();
		for(int i = 0, l = entities.size(); i < l; i++){
			MyEntity<?> e = entities.get(i);
			MyEntity.Representation r = e.getRepresentation();
			if(r == null)
				continue;
			IVisualArea va = r.getVisualArea();
			if(va == null)
				continue;
			if(!intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs))
				continue;
			try{r.drawFront(sb, c);}
			catch(RuntimeException ex){ex.printStackTrace();}
		}	
	}
	
	public void move_(float dx, float dy){
		for(MyEntity<?> e : entities)
			e.move_(dx, dy);
	}
	
	/**
	 * Moves only entities whose position lies inside the rectangle, edges included.
	 */
	public void move_(int dx, int dy, int x, int y, int w, int h){
		for(MyEntity<?> e : entities){
			Vector2 p = e.getPosition();
			if(p.x >= x && p.x <= x+w && p.y >= y && p.y <= y+h)
				e.move_(dx, dy);
		}
	}
		
	public void onResume() {
		for(MyEntity<?> entity : entities)
			entity.onResume();
	}
	
	private final EntityComparator comp = new EntityComparator();
	/**
	 * Merges deferred entities into the list and the SID map, then re-sorts only if something was
	 * added.
	 */
	public void tick(){
		for(int i = 0, l = deferred.size(); i < l; i++){
			MyEntity<?> toAdd = deferred.get(i);
			entities.add(toAdd);
			IDMap.put(toAdd.getSID(), toAdd);
		}
		if(deferred.size() > 0)
			Collections.sort(entities, comp);
		deferred.clear();
	}
	
	public void update(float ingameDTime) {
		boolean resortZ = false;
		for(int i = 0, l = entities.size(); i < l; i++){
			MyEntity<?> e = entities.get(i);
			try{
				// Destroys in place. i and l step back so the entity that shifts into slot i is
				// still visited.
				if(e.isDead() || (toDestroyNonEmpty && toDestroy.contains(e))){
					destroy(e, false);
					i--;l--;
				}else{
					e.update(ingameDTime);
					resortZ = resortZ || e.isRequestingResortZ();
				}
			}catch(RuntimeException ex){ex.printStackTrace();}
			catch(AssertionError ex){
				ex.printStackTrace();
			}
		}
		// Cleared after the pass, so any queued entity that was not found in the list is dropped.
		toDestroy.clear();
		toDestroyNonEmpty = false;
		if(resortZ)
			Collections.sort(entities, comp);
	}
	
	public void unload(){
		Iterator<MyEntity<?>> it = entities.iterator();
		while(it.hasNext()){
			it.next().destroy(true);
			it.remove();
		}
		IDMap.clear();
	}
	
	/**
	 * Connection data is appended last, and only when the data of both its trigger and its
	 * triggerable entity was saved.
	 */
	public List<MyEntity.MyEntityData> extractData(){
		List<MyEntity.MyEntityData> l = new ArrayList<MyEntity.MyEntityData>();
		List<Connection.ConnectionData> connections = new ArrayList<Connection.ConnectionData>();
		for(MyEntity<?> e : entities){
			if(e instanceof Connection){ //defer storing the connections
				Connection.ConnectionData cd = (Connection.ConnectionData) e.getData();
				connections.add(cd);
			}
			else
				l.add(e.getData());
		}
		for(Connection.ConnectionData cd : connections)
			if(l.contains(cd.getTriggerableData()) && l.contains(cd.getTriggerData()))
				l.add(cd);
		return l;
	}

	public List<MyEntity<?>> getAt_(Vector2 curPos) {
		List<MyEntity<?>> l = new LinkedList<MyEntity<?>>();
		for(MyEntity<?> e : entities)
			if(curPos.dst(e.getPosition().x, e.getPosition().y) < 1f)
				l.add(e);
		return l;
	}
	
	public MyEntity<?> get(long sid){
		// Flushes deferred entities first, so an entity added this frame can already be found by
		// SID.
		tick();
		return IDMap.get(sid);
	}
	
	public <T extends MyEntity<?>> T getFirst(Class<T> c){
		for(MyEntity<?> e : entities)
			if(c.isInstance(e))
				return (T)e;
		return null;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it change the manager's state.
	 */
	public List<MyEntity<?>> getAll_(){
		return entities;
	}
	
	public class EntityComparator implements Comparator<MyEntity<?>>{		
		@Override
		public int compare(MyEntity<?> e1, MyEntity<?> e2) {
			// Orders by Z, and entities with equal Z are ordered by hashCode.
			int r = e1.getZ() - e2.getZ();
			if(r == 0)
				r = e1.hashCode() - e2.hashCode();
			return r;
		}
	}
}
