/*
 * Runs one sector of the game world: it spawns the player's character from a SpawnData request,
 * wires the callbacks that the hero, the controls and the script system fire, and turns their
 * requests into pending sector changes, respawns, menus, minimaps or end screens. The callbacks
 * only record intent in fields such as toChange, toRespawn, exitGame and rollTheCredits. update()
 * then acts on those fields, fading the curtain and returning a LoadingScreen that builds a fresh
 * IngameScreen. Pausing sets gamePaused, which stops the game-time part of update() while minimap,
 * menu, exit and credits handling keep running.
 */
package ingame;

import camera.ICenterOfAttention;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import control.Control;
import control.IControllable;

import curtain.Curtain;

import darkness.Darkness;

import debug.DSM;

import entities.Beamer;
import entities.Diamond;
import entities.EntityManager;
import entities.Highlighter;
import entities.Key;
import entities.MyEntity;
import entities.Soul;
import entities.Wisp;
import entities.boss.end.GenieWalking;
import entities.factories.EntityAssembler;
import entities.factories.HeroFactory;
import entities.factories.WispFactory;
import entities.factories.WormFactory;
import entities.hero.Hero;
import entities.hero.HeroStateLeaveBeamer;
import entities.spawn.Checkpoint;
import entities.spawn.ISectorLeaver;
import entities.spawn.SpawnInfo;
import entities.spawn.SpawnpointManager;
import entities.worm.Worm;

import hud.HUD;

import mapeditor.Mapeditor;

import menu.Background;
import menu.EndCreditsScreen;
import menu.IngameMenu;
import menu.MainmenuScreen;

import minimap.Minimap;
import minimap.TargetBeamerMinimap;
import minimap.ViewMinimap;

import music.DynamicSound;
import music.MusicChoice;
import music.OneShotDynamicSound;
import music.SoundManager;

import persistence.player.SaveManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.BreakpointSO;
import script.objects.BuyIAPSO;
import script.objects.ChangeSectorSO;
import script.objects.ConditionSO;
import script.objects.EventSO;
import script.objects.FFToBreakpointSO;
import script.objects.FinishScriptSO;
import script.objects.PlayMusicSO;
import script.objects.PlaySoundSO;
import script.objects.SaveSO;
import script.objects.SetControlSO;
import script.objects.TimeScaleSO;

import servicelocator.SL;

import utils.DrawUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.Timer;

import world.World;
import world.World.SectorData;
import world.WorldUtils;

/**
 * Most state below is written by anonymous callbacks created in the constructor and createHero,
 * and read once per frame in update().
 */
public class IngameScreen extends AbstractIngameScreen {
    /**
     * Describes where and as what the next controlled entity appears; extractSpawnInfo picks the
     * spawn location from the concrete subclass, and as() picks the entity type.
     */
    public abstract static class SpawnData {
        public enum As {
            Hero,
            Worm,
            Wisp
        }
        
        /**
         * Every subclass except PositionSpawnData keeps this default, so sector changes, beams and
         * respawns by spawnpoint ID always arrive as the hero.
         */
        public As as() {
            return As.Hero;
        }
    }
    
    public static class DefaultSpawnData extends SpawnData {
        public DefaultSpawnData() {
        }
    }
    
    /**
     * Spawns at a given point, and is the only spawn request that can ask for a Worm or Wisp
     * instead of the hero.
     */
    public static class PositionSpawnData extends SpawnData {
        public PositionSpawnData(Vector2 atPos, As as) {
            // The position is copied into an owned vector, so later changes to the caller's vector
            // do not move the spawn.
            this.atPos.set(atPos);
            this.as=as;
        }

        private final Vector2 atPos = new Vector2();
        private final As as;
        public As as() { return as; }
    }
    
    /**
     * Used after death when a spawnpoint was recorded, so the hero reappears at that spawnpoint in
     * the reloaded sector.
     */
    public static class RespawnData extends SpawnData {
        public RespawnData(long spawnpointID) {
            this.spawnpointID=spawnpointID;
        }

        private final long spawnpointID;
    }
    
    /**
     * Shared base for requests that load another sector; instant decides whether update() runs the
     * curtain fade first.
     */
    public static abstract class SectorChangeSpawnData extends SpawnData {
        public SectorChangeSpawnData(SectorData toSector, boolean instant) {
            this.toSector=toSector;
            this.instant=instant;
        }
        
        public boolean isInstant() {
            return instant;
        }
        
        private final SectorData toSector;
        private final boolean instant;    
    }
    
    /**
     * Created when the hero walks out of the sector; fromGlobalPos is the exit point in world
     * coordinates, so the new sector can place the hero at the matching spawnpoint.
     */
    public static class SectorChangeIngameSpawnData extends SectorChangeSpawnData {
        public SectorChangeIngameSpawnData(SectorData toSector, Vector2 fromGlobalPos) {
            super(toSector, false);
            this.fromGlobalPos.set(fromGlobalPos);
        }
        
        private final Vector2 fromGlobalPos=new Vector2();
    }
    
    /**
     * Created when a beamer finishes beaming; the new sector spawns the hero at its beamer.
     */
    public static class BeamSpawnData extends SectorChangeSpawnData {
        public BeamSpawnData(SectorData toSector) {
            super(toSector, false);
        }
    }
    
    /**
     * Created by a ChangeSectorSO from a script; it is the only instant change and spawns at the
     * target sector's default spawnpoint.
     */
    public static class SectorChangeScriptedSpawnData extends SectorChangeSpawnData {
        public SectorChangeScriptedSpawnData(SectorData toSector) {
            super(toSector, true);
        }
    }
    
    /**
     * Non-null only while a minimap is open; drawing, input and control input all check it.
     */
    private Minimap minimap;
    /**
     * Pending sector change; once set, update() fades out and, after toChangeTimer runs out,
     * replaces this screen.
     */
    private SectorChangeSpawnData toChange=null;
    /**
     * Pending respawn, set by the hero's respawn callback and handled in update() like toChange.
     */
    private SpawnData toRespawn=null;
    private boolean gamePaused=false;
    
    /**
     * Time scale requested by the last TimeScaleSO; null means the controlled entity decides the
     * time scale.
     */
    private TimeScaleSO scriptedTimeScale=null;
    private boolean rollTheCredits=false;
    private boolean MTStarted=false;
    /**
     * Set by FFToBreakpointSO and cleared by BreakpointSO; while set, update() runs game time at
     * 50 times speed.
     */
    protected boolean ffToBreakpoint;
    /**
     * Both transitions wait 0.5 seconds, the same length as the curtain fade they start.
     */
    private final Timer toChangeTimer=new Timer(0.5f), toRespawnTimer=new Timer(0.5f);
    /**
     * defaultMC holds the sector's music, scriptedMC holds music set by scripts, and currentMC is
     * rebuilt from both each frame and handed out by getMusicChoice().
     */
    private final MusicChoice currentMC=new MusicChoice(), defaultMC=new MusicChoice(), scriptedMC=new MusicChoice(null);
    /**
     * Set by the pause menu's exit; checked in update() even while the game is paused.
     */
    private boolean exitGame=false;
    private IngameMenu menu=null;
    private final HUD hud;
    
    /**
     * Maps each concrete SpawnData type to a SpawnpointManager query; a type that matches none of
     * the branches yields null.
     */
    private SpawnInfo extractSpawnInfo(SpawnData spawnData) {
        SpawnInfo spi = null;
            
        if(spawnData instanceof DefaultSpawnData) {
            spi=SL.get(SpawnpointManager.class).spawnAtDefault();
        }
        else if(spawnData instanceof PositionSpawnData) {
            spi=SL.get(SpawnpointManager.class).spawnAt(((PositionSpawnData) spawnData).atPos);
        }
        else if(spawnData instanceof SectorChangeIngameSpawnData) {
            SectorChangeIngameSpawnData scsd=(SectorChangeIngameSpawnData) spawnData;
            Vector2 fromGlobalPos=scsd.fromGlobalPos;
            // The stored exit point is global, so subtracting the 63-unit sector offsets gives
            // local coordinates; for example a global (188, 40) with sd at (3, 0) becomes (-1,
            // 40), just left of this sector's edge.
            Vector2 localPos=new Vector2(fromGlobalPos.x-sd.x*63, fromGlobalPos.y-sd.y*63);
        
            spi=SL.get(SpawnpointManager.class).spawnAtNearest(localPos);
            // Without any reachable spawnpoint the hero is dropped at local (1, 1) instead.
            if(spi==null)
                spi=SL.get(SpawnpointManager.class).spawnAt(new Vector2(1,1));
        }
        else if(spawnData instanceof SectorChangeScriptedSpawnData) {
            spi=SL.get(SpawnpointManager.class).spawnAtDefault();  
        }
        else if(spawnData instanceof RespawnData) {
            long spawnpointID=((RespawnData) spawnData).spawnpointID;
            spi=SL.get(SpawnpointManager.class).spawnAt(spawnpointID);  
        }
        else if(spawnData instanceof BeamSpawnData) {
            spi=SL.get(SpawnpointManager.class).spawnAtBeamer();  
        }
        
        return spi;
    }

    /**
     * Builds the hero and attaches callbacks that connect it back to this screen: leaving the
     * sector, respawning, choosing a beam target and collecting items.
     */
    private IControllable createHero(SpawnInfo spi) {
        HeroFactory hf=new HeroFactory();
        
        // The debug flag lets the boomerang be tested before it has been found in the save.
        boolean boomerangFound=SaveManager.isBoomerangFound() || DSM.forceBoomerang();
        boolean hasUmbrella=SaveManager.isUmbrellaFound();
        Hero e=hf.create(new Hero.HeroData(spi.position, spi.facingRight, boomerangFound, hasUmbrella, 1L), new Hero.IChangeSectorCB() {
            @Override
            public void change(ISectorLeaver from) {
                // The leave position is clamped into this sector's area before it is made global,
                // so the division below lands in the sector being left. For example, with sd.x =
                // 2, w = 1 and a leave x of 70, x clamps to 62, giving global 188, and 188/63
                // truncates to 2, to which getSectorDX() is added.
                float fromGlobalX=sd.x*63+Math.max(1.0f, Math.min(sd.w*63-1, from.getLeavePosition().x));
                float fromGlobalY=sd.y*63+Math.max(1.0f, Math.min(sd.h*63-1, from.getLeavePosition().y));
                int toSX=(int) (fromGlobalX/63.0f)+from.getSectorDX();
                int toSY=(int) (fromGlobalY/63.0f)+from.getSectorDY();
                
                // When the neighbouring sector does not exist yet, an empty one is created and the
                // world regenerated, so World.getSectorData can then return it.
                if(World.sectorExists(toSX, toSY)) {
                    toChange=new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY), new Vector2(fromGlobalX, fromGlobalY));
                } else {
                    WorldUtils.createEmptySector(toSX, toSY, ar);
                    World.generate(ar);
                    toChange=new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY), new Vector2(fromGlobalX, fromGlobalY));
                }
            }
        }, spi.appearType, new Hero.IRespawnCB() {
            @Override
            public void respawn() {
                // Prefer a recorded spawnpoint ID; otherwise fall back to the last spawn position,
                // still as the hero.
                if(SL.get(SpawnpointManager.class).hasLastSpawnpoint()) {
                    long spawnpointID=SL.get(SpawnpointManager.class).getLastID();
                    toRespawn=new RespawnData(spawnpointID);
                } else {
                    toRespawn=new PositionSpawnData(SL.get(SpawnpointManager.class).getLastSpawnPosition(), SpawnData.As.Hero);
                }
            }
        }, new Hero.IChooseBeamTargetCB() {
            @Override
            public void choose(final Hero h, final Beamer beamer) {
                // The game stays paused while the target minimap is open; each of the two minimap
                // callbacks unpauses it and clears minimap.
                pauseGame();
                minimap=new TargetBeamerMinimap(sd, new Minimap.ICloseCallback() {
                    @Override
                    public void onClose() {
                        // Closing without choosing a target sends the hero back out of the beamer.
                        h.tryToEnterState(new HeroStateLeaveBeamer(h, beamer));
                        
                        unpauseGame();
                        minimap=null;
                    }
                }, new TargetBeamerMinimap.ITargetBeamerCB() {
                    @Override
                    public void onBeam(final SectorData to) {
                        // The sector change is deferred until the beamer reports that beaming is
                        // done, and only then does toChange get set.
                        beamer.initiateBeaming(new Beamer.OnBeamCB() {
                            @Override
                            public void onBeam() {
                                toChange=new BeamSpawnData(to);
                            }
                        });
                        // Control is taken away during the beam, so the player cannot move the
                        // hero while it happens.
                        SL.get(Control.class).setControl(null);
                        
                        unpauseGame();
                        minimap=null;
                    }
                }, Gdx.app.getType()!=Application.ApplicationType.Desktop || DSM.forceMobileControls());
            }
        }, new Hero.ICollectCB() {
            @Override
            public void collect(Hero h, Diamond diamond) {
                hud.setCollectDiamondAnimation(diamond);
            }
            
            @Override
            public void collect(Hero h, Key key) {
                hud.setCollectKeyAnimation(key);
            }
		}, sd.x, sd.y);
        
        // A hero arriving by beam is linked to this sector's beamer entity, looked up by the
        // beamer's sid.
        if(spi.appearType==Hero.AppearType.Beamer) {
            Beamer beamer=(Beamer) SL.get(EntityManager.class).get(sd.beamer.sid);
            e.setArrivingBeamer(beamer);
        }
        
        // Called only after the hero has been created, so the spawn info's own side effects follow
        // a successful creation.
        spi.onSpawn();
        
        return e;
    }
    
    /**
     * Pausing stops tm and all sounds and makes update() skip its game-time block; unpauseGame
     * undoes all three.
     */
    private void pauseGame() {
        gamePaused=true;
        tm.pause();
        SoundManager.pauseSounds(true);
    }
    
    private void unpauseGame() {
        gamePaused=false;
        tm.unpause();
        SoundManager.pauseSounds(false);
    }
    
    /**
     * The hero is always created first; a Wisp or Worm spawn then builds that entity around the
     * hero and controls it instead. Callbacks are registered, the starting script or fade-in is
     * chosen, and the sector's default music is picked.
     */
    public IngameScreen(final IActionResolver ar, final SectorData sectorData, SpawnData spawnData, boolean loadInitialScript, boolean quickSpawn) {
        super(ar, sectorData);
        
        assert spawnData!=null;
        
        hud=new HUD(ar);
        
        SpawnInfo spi=extractSpawnInfo(spawnData);
        IControllable e;
        
        e = createHero(spi);
        
        // Recording the spawn in the save makes a later load start at this spawnpoint in this
        // sector.
        if(spi.spawnpointSID!=null)
            SaveManager.setSpawn(sectorData.x, sectorData.y, spi.spawnpointSID);
        
        if(spawnData.as()==SpawnData.As.Wisp) {
            WispFactory wf=new WispFactory();
            // The cast holds because createHero always returns a Hero.
            e=wf.create((Hero) e, new Wisp.WispData(spi.position));
        } else if(spawnData.as()==SpawnData.As.Worm) {
            WormFactory wf=new WormFactory(map);
            e=wf.create((Hero) e, true, new Worm.WormData(spi.position, 0));
        }
        
        SL.get(Control.class).setControl(e);        
        SL.get(Control.class).setMapCallback(new Control.IMinimapCallback() {
            @Override
            public void onOpen() {
                // The view map cannot open during a dialog or in sectors with y of 99 or more.
                if(hud.isShowingDialog() || sectorData.y>=99)
                    return;
                
                pauseGame();
                
                minimap=new ViewMinimap(sectorData, new Minimap.ICloseCallback() {
                    @Override
                    public void onClose() {
                        unpauseGame();
                        minimap=null;
                    }
                }, Gdx.app.getType()!=Application.ApplicationType.Desktop || DSM.forceMobileControls());
            }
        }, new Control.IPauseMenuCallback() {
            @Override
            public void onOpen() {
                // A second press while the menu is open is ignored.
                if(menu!=null)
                    return;
                pauseGame();
                
                menu=new IngameMenu(ar, new IngameMenu.ICallback() {
                    @Override
                    public void onResume() {
                        unpauseGame();
                        
                        menu.dispose();
                        menu=null;
                    }
                    
                    @Override
                    public void onExit() {
                        // menu is disposed but left non-null, which keeps it from reopening and
                        // keeps hud input off until update() sees exitGame and returns to the main
                        // menu.
                        menu.dispose();
                        
                        exitGame=true;
                    }
                });
            }
        });
        
        // The true argument is passed only here, on the first centering; the per-frame call in
        // update() passes false.
        c.setCenter((ICenterOfAttention) e, true);
        
        SL.get(ScriptManager.class).addScriptable(hud);
        
        // Script handler for objects that affect the screen itself; it always returns null, so it
        // never supplies a pause hook to the ScriptManager.
        SL.get(ScriptManager.class).addScriptable(new IScriptable() {
            @Override
            public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
                if(so instanceof PlayMusicSO) {
                    PlayMusicSO pmso=(PlayMusicSO) so;
                    
                    // A null or empty name clears the scripted music, and update() then falls back
                    // to the entity's or the sector's music.
                    if(pmso.name!=null && !pmso.name.isEmpty()) {
                        scriptedMC.music=pmso.name;
                    } else {
                        scriptedMC.music=null;
                    }
                } else if(so instanceof PlaySoundSO) {
                    final PlaySoundSO psso=(PlaySoundSO) so;
                    
                    // Sounds without a position play everywhere; otherwise a one-shot sound
                    // follows the script object's position.
                    if(psso.position==null) {
                        SoundManager.playOmnipresentSound(psso.name, psso.volume);
                    } else {
                        SoundManager.playDynamicSound(new OneShotDynamicSound(psso.name, psso.volume, new DynamicSound.IPositionCallback() {
                            @Override
                            public Vector2 getPosition() {
                                return psso.position;
                            }
                        }));
                    }
                } else if(so instanceof FFToBreakpointSO) {
                    ffToBreakpoint=true;
                } else if(so instanceof BreakpointSO) {
                    // The override is removed only if this breakpoint ended a fast-forward, so
                    // other overrides survive an unrelated breakpoint.
                    if(ffToBreakpoint)
                        tm.disableTimeScaleOverride();
                    ffToBreakpoint=false;
                } else if(so instanceof SaveSO) {
                    SaveManager.save();
                } else if(so instanceof ChangeSectorSO) {
                    ChangeSectorSO csso=(ChangeSectorSO) so;
                    // Scripted changes are instant, so update() loads the target sector without a
                    // fade.
                    toChange=new SectorChangeScriptedSpawnData(World.getSectorData(csso.toX, csso.toY));
                } else if(so instanceof BuyIAPSO) {
                    final BuyIAPSO bso=(BuyIAPSO) so;
                    // The answer starts as Undecided and is resolved later by the purchase
                    // callbacks; off Android, or without an installed IAP service, it becomes
                    // False at once.
                    bso.setAnswer(ConditionSO.Condition.Undecided);
                    
                    if(Gdx.app.getType()==Application.ApplicationType.Android) {
                        if(ar.getIAP().isInstalled()) {
                            ar.getIAP().purchase(bso.identifier, new IActionResolver.IIAPWrapper.IPurchaseResultCB() {
                                @Override
                                public void onError() {
                                    bso.setAnswer(ConditionSO.Condition.False);
                                }
                                
                                @Override
                                public void onComplete() {
                                    bso.setAnswer(ConditionSO.Condition.True);
                                }
                                
                                @Override
                                public void onCancel() {
                                    bso.setAnswer(ConditionSO.Condition.False);
                                }
                            });
                        } else bso.setAnswer(ConditionSO.Condition.False);
                    } else bso.setAnswer(ConditionSO.Condition.False);
                } else if(so instanceof FinishScriptSO) {
                    String name=((FinishScriptSO) so).name;
                    SaveManager.addFinishedScript(name);
                } else if(so instanceof SetControlSO) {
                    SetControlSO scso=(SetControlSO) so;
                    MyEntity<?> entity=SL.get(EntityManager.class).get(scso.sid);
                    
                    // The request is ignored when the sid matches no entity or one that cannot be
                    // controlled.
                    if(entity!=null && entity instanceof IControllable)
                        SL.get(Control.class).setControl((IControllable) entity);
                } else if(so instanceof EventSO) {
                    EventSO eso=(EventSO) so;
                    
                    if(eso.value.equals("houseBuilt")) {
                        SaveManager.addHouseBuilt();
                    } else if(eso.value.equals("endBossChunk")) {
                        
                    } else if(eso.value.equals("theEndDroppedOff")) {
                        SL.get(EntityAssembler.class).assemble(new GenieWalking.GenieWalkingData(new Vector2(90.7f, 38f), true, 123l));
                    } else if(eso.value.equals("endBossCheckpoint")) {
                        // Moves the hero's checkpoint to the first Checkpoint entity in the
                        // sector.
                        Checkpoint cp=SL.get(EntityManager.class).getFirst(Checkpoint.class);
                        SL.get(EntityManager.class).getFirst(Hero.class).setCheckpoint(cp);
                    } else if(eso.value.equals("rollTheCredits")) {
                        // Marks the ending as finished and saves before the flag is set; update()
                        // then switches to the credits screen.
                        Checkpoint cp=(Checkpoint)SL.get(EntityManager.class).get(1326726154597178368l);
                        SL.get(EntityManager.class).getFirst(Hero.class).setCheckpoint(cp);
                        
                        SaveManager.addFinishedScript("theEnd");
                        SaveManager.save();
                        
                        rollTheCredits=true;
                    }
                } else if(so instanceof TimeScaleSO) {
                    scriptedTimeScale=(TimeScaleSO) so;
                    // A scale of exactly 1.0 clears the scripted scale, handing time scale back to
                    // the controlled entity.
                    if(scriptedTimeScale.scale==1.0f) scriptedTimeScale=null;
                }
                
                return null;
            }
        });
        
        Highlighter.globalEnabled=true;
        
        // The initial script runs only when asked for and not when spawning at one excluded
        // spawnpoint ID; without a script, a normal spawn fades in from black over one second, and
        // a quick spawn skips the fade.
        if(!map.initialScript.isEmpty() && loadInitialScript && (spi.spawnpointSID==null || spi.spawnpointSID.longValue()!=2044418029380723712L)) {
            SL.get(ScriptManager.class).setScript(map.initialScript);
        } else if(!quickSpawn) {
            SL.get(Curtain.class).setColor(Color.BLACK);
            SL.get(Curtain.class).setFade(1, Curtain.FadeType.ToInv);
        }
        
        if(map.dark) SL.get(Darkness.class).enable(true);
        
        // Without explicit music, the tileset of tile [0][0] picks the track; tilesets 0 to 3 map
        // to fixed tracks and any other value uses grass.
        if(!map.music.isEmpty()) defaultMC.music=map.music;
        else {
            switch(map.tiles[0][0].tileset) {
            case 0:
                defaultMC.music="grass";
                break;
            case 1:
                defaultMC.music="evening";
                break;
            case 2:
                defaultMC.music="clouds";
                break;
            case 3:
                defaultMC.music="caves";
                break;
            default:
                defaultMC.music="grass";
            }
        }
        // Each field of defaultMC is set, so every frame's copy into currentMC starts from
        // complete values.
        defaultMC.forceMusic=true;
        defaultMC.volume=1.0f;
        
        SaveManager.addVisitedSector(sectorData.x, sectorData.y);
    }

    @Override
    protected void drawScreenSpace(MySpriteBatch sb, float dTime) {
        super.drawScreenSpace(sb, dTime);
        
        hud.drawScreenSpace(sb, c);
        
        if(minimap!=null) minimap.draw(sb, ar.convertMMtoPixels(20));
        else {
            // The bottom controls are hidden while a dialog or the pause menu is showing.
            boolean showBottom=!hud.isShowingDialog() && menu==null;
            SL.get(Control.class).draw(sb, c, showBottom);
        }
        
        if(menu!=null) {
            menu.draw(sb, dTime);
        }
    }
    
    @Override
    public void drawWorldSpace(MySpriteBatch sb, MySpriteCache sc, float dTime) {
        super.drawWorldSpace(sb, sc, dTime);
        
        hud.drawWorldSpace(sb, c);
    }
    
    @Override
    public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
        try {
            super.draw(sc, sb, dTime);
            
            // Method tracing starts only once per screen, on the first frame drawn with the debug
            // flag on.
            if(!MTStarted && DSM.isEnableMethodTracing()) {
                ar.startMethodTracing("nubs");
                MTStarted=true;
            }
            
            if(Gdx.input.isKeyPressed(Keys.S) && DSM.isEnableScreenshot()) {
                // A random suffix keeps screenshots from overwriting each other; one is saved on
                // each frame the key is held.
                DrawUtils.saveScreenshot("screenshot"+Math.random());
            }
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Screen input() {
        super.input();
        
        if(InputUtils.isKeyReleased(Keys.F2) && DSM.isAllowMapeditor()) {
            return new LoadingScreen(this, new LoadingScreen.LoadCallback() {
                @Override
                public Screen load(SpriteBatch sb, MySpriteCache sc) {
                    return new Mapeditor(sd, new Vector2(c.getPosition().x/8.0f, c.getPosition().y/8.0f), ar, currentMC);
                }
            }, ar, null, sd);
        }
        
        // HUD input is blocked while the pause menu is open.
        if(menu==null)
            hud.input();
        
        if(minimap!=null) {
            minimap.input(ar);
        }
        
        // Any touch stops the method tracing started in draw.
        if(Gdx.input.isTouched() && DSM.isEnableMethodTracing()) {
            ar.stopMethodTracing();
        }
        
        return this;
    }
    
    @Override
    public void onPause() {
        map.onPause();
    }

    @Override
    public void onResume() {}

    @Override
    public void resize(int width, int height) {
        c.resize(width, height);
        hud.resize(width, height, c);
        if(minimap!=null) minimap.resize(width, height);
        if(menu!=null) menu.resize(width, height);
    }
    
    @Override
    public Screen update(float realDTime) {
        try {
            IControllable e=SL.get(Control.class).getControlled();
            // The controlled entity's position is passed to SoundManager.update every frame, even
            // while paused.
            if(e!=null)
                SoundManager.update(e.getPosition(), realDTime);
            
            // The minimap is updated outside the pause check because opening it pauses the game.
            if(minimap!=null) {
                minimap.update(realDTime);
            }
            
            if(!gamePaused) {
                super.update(realDTime);
                
                if(toChange!=null) {
                    // Instant changes call setToZero on the timer and start no fade; other changes
                    // start a 0.5 second fade to black once, unless the curtain is already fading.
                    if(toChange.isInstant()) {
                        toChangeTimer.setToZero();
                    } else if(!toChangeTimer.hasStarted() && !SL.get(Curtain.class).isFading()) {
                        SL.get(Curtain.class).setFade(0.5f, Curtain.FadeType.ToBlack);
                    }
                    
                    toChangeTimer.update(realDTime);

                    if(toChangeTimer.isFinished() && toChange!=null) {
                        // The save is skipped only when the target sector is (7, 30).
                        if(toChange.toSector.x!=7 || toChange.toSector.y!=30)
                            SaveManager.save();
                        
                        // The new screen loads toChange's target sector and receives toChange as
                        // its spawn data, which decides where the hero appears.
                        return new LoadingScreen(this, new LoadingScreen.LoadCallback() {
                            @Override
                            public Screen load(SpriteBatch sb, MySpriteCache sc) {
                                return new IngameScreen(ar, toChange.toSector, toChange, true, false);
                            }
                        }, ar, sd, toChange.toSector);
                    }
                }
                
                if(toRespawn!=null) {
                    if(!toRespawnTimer.hasStarted()) {
                        SL.get(Curtain.class).setFade(0.5f, Curtain.FadeType.ToBlack);
                    }
                    
                    toRespawnTimer.update(realDTime);
                    if(toRespawnTimer.isFinished()) {                
                        return new LoadingScreen(this, new LoadingScreen.LoadCallback() {
                            @Override
                            public Screen load(SpriteBatch sb, MySpriteCache sc) {
                                // Reloading the save before building the screen means the
                                // respawned sector starts from the last saved state.
                                SaveManager.reload();
                                
                                return new IngameScreen(ar, sd, toRespawn, true, false);
                            }
                        }, ar, sd, sd);
                    }
                } if(toRespawn==null)
                    c.setCenter((ICenterOfAttention) e, false);
                
                // The F debug key gives 10 times speed and a script fast-forward gives 50;
                // otherwise the override is cleared, but only while no script is active.
                if(Gdx.input.isKeyPressed(Keys.F) && DSM.isFastForwardingAllowed()) {
                    tm.enableTimeScaleOverride(10);
                } else if(ffToBreakpoint) {
                    tm.enableTimeScaleOverride(50);
                } else if(!SL.get(ScriptManager.class).isScriptActive()) tm.disableTimeScaleOverride();
                
                // A scripted time scale wins; otherwise the first matching controlled-entity type
                // supplies the scale, and anything else runs at 1.
                if(scriptedTimeScale!=null) {
                    tm.setTimeScale(scriptedTimeScale.scale, scriptedTimeScale.speed);
                } else if(e instanceof Soul) {
                    tm.setTimeScale(((Soul) e).getTimeScale(), ((Soul) e).getTimeScaleSpeed());
                } else if(e instanceof Worm) {
                    tm.setTimeScale(((Worm) e).getTimeScale(), ((Worm) e).getTimeScaleSpeed());
                } else if(e instanceof Wisp) {
                    tm.setTimeScale(((Wisp) e).getTimeScale(), ((Wisp) e).getTimeScaleSpeed());
                } else if(e instanceof Hero) {
                    tm.setTimeScale(((Hero) e).getTimeScale(), ((Hero) e).getTimeScaleSpeed());
                } else tm.setTimeScale(1, 1);
                // Game delta time is the scaled frame time, and the HUD gets it alongside the real
                // frame time.
                float ingameDTime=tm.getDeltaTime()*tm.getTimeScale();
                
                // currentMC is rebuilt from the sector default each frame, so overrides from a
                // previous frame do not linger.
                currentMC.copy(defaultMC);
                
                if(scriptedMC.music!=null) {
                    currentMC.music=scriptedMC.music;
                } else if(e!=null) {
                    ICenterOfAttention coa=(ICenterOfAttention) e;
                    MusicChoice coaMC=coa.getMusicChoice();
                    
                    // The entity's choice overrides only its non-null fields; for example a choice
                    // with only a volume keeps the default track at that volume.
                    if(coaMC!=null) {
                        if(coaMC.music!=null) currentMC.music=coaMC.music;
                        if(coaMC.forceMusic!=null) currentMC.forceMusic=coaMC.forceMusic;
                        if(coaMC.volume!=null) currentMC.volume=coaMC.volume;
                    }
                }
                
                hud.update(realDTime, ingameDTime);
                
            }
            
            // Checked outside the pause block, because exiting from the pause menu leaves the game
            // paused.
            if(exitGame) {
                return new MainmenuScreen(ar, new Background(ar));
            }
            
            if(rollTheCredits) {
                return new EndCreditsScreen(ar, new Background(ar));
            }
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
        
        return this;
    }
    
    @Override
    protected void fixedDTUpdate(float realDTime) {
        super.fixedDTUpdate(realDTime);
        
        SL.get(Control.class).update(0.02f);
        c.update(realDTime, 0.02f, true);
        
        // Controls take no input while a minimap is open, so map touches do not move the player.
        if(minimap==null)
            SL.get(Control.class).input(ar); 
    }
    
    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public MusicChoice getMusicChoice() {
        return currentMC;
    }
}
