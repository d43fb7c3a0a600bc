package script.objects;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Sets how the hero with this sid moves.
 */
public class MovementTypeSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public Hero.MovementType type;
}
