/*
 * Draws a pannable overview map of the world's sectors and handles its input and closing. The
 * constructor stores the current sector, sets up both cameras, builds one SectorRep per sector
 * that passes the visibility rule through the subclass's createSectorRep, and then derives the
 * panning bounds from those reps. Each frame the owner calls input, update and draw: input pans
 * the minimap camera or closes the map, update advances every rep's blink timers and clamps the
 * camera to the bounds, and draw renders the background in screen space, every rep in minimap
 * space, then beamer labels and the mobile close button in screen space. One sector spans 36
 * minimap units.
 */
package minimap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import control.IGamepadInput;

import debug.DSM;

import entities.Diamond;
import entities.Key;
import entities.KeyGate;
import entities.Riddle;
import entities.SkyElevatorBasket;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;

import java.util.LinkedList;
import java.util.List;

import persistence.player.SaveManager;

import utils.Direction4;
import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.TextureLoader;

import world.World;

/**
 * Subclasses supply the per-sector representation and its blink rate; calculateZoomfactor may be
 * overridden and runs from the constructor, before any rep exists.
 */
public abstract class Minimap {
    /**
     * Every sector from World.getSectorList, filled by setup; reps holds only the subset that is
     * shown.
     */
    protected List<World.SectorData> list;
    /**
     * Screen pixels per minimap unit; the minimap camera's zoom is its reciprocal.
     */
    protected int zoomfactor;

    /**
     * Close button texture, drawn only on mobile; draw caps its size at twice this region's width.
     */
    private final TextureRegion mobileCloseMinimap= TextureLoader.loadPacked("entities","mobileButtonCloseMinimap");

    /**
     * Font for beamer labels, which drawFront draws in screen space.
     */
    private final BitmapFont beamerFont= FontLoader.load("PressStart2PCustom.ttf",FontUtils.scaleFontSize(8));
    /**
     * Fill colour of the line joining a beamer label to its sector centre.
     */
    private final Color beamerColor=new Color(0.8980392f,0.8980392f,0.8980392f,1);

    private final TextureRegion bg=TextureLoader.loadPacked("minimap","bg");
    /**
     * Screen-space camera with one unit per pixel and the origin at the lower left; used for the
     * background, labels and close button.
     */
    protected final OrthographicCamera normalCamera =new OrthographicCamera();
    /**
     * Minimap-space camera at 36 units per sector, centred on the current sector at start, moved
     * by input and clamped by update.
     */
    protected final OrthographicCamera minimapCamera =new OrthographicCamera();

    /**
     * Shown sectors in draw order; later reps paint over earlier ones.
     */
    private List<SectorRep> reps=new LinkedList<>();

    /**
     * Screen position where the current drag segment began; null until the next touched frame sets
     * it.
     */
    private Integer startDragX=null,startDragY=null;
    /**
     * True while a touch is in progress, so the first untouched frame can test for a tap on the
     * close button.
     */
    private boolean touched=false;
    /**
     * Side of the top-right square that counts as the close button hit area, including its 20
     * pixel margin; zero until draw runs on mobile.
     */
    private float closeButtonSize=0;
    /**
     * Edge detection for the gamepad minimap button, updated once per input call.
     */
    private boolean minimapButtonReleased=false,minimapButtonPressed=false;

    /**
     * When true every sector is shown, not just visited ones.
     */
    private final boolean allSectorVisible;

    /**
     * Called by close; may be null, in which case closing does nothing.
     */
    private ICloseCallback closeCB;


    /**
     * Notified when the map closes via TAB, the gamepad minimap button or the mobile close button.
     */
    public interface ICloseCallback{
        public void onClose();
    }

    /**
     * Builds the representation for one sector; runs during the Minimap constructor, before any
     * subclass constructor body, so it must not rely on state that body sets.
     */
    protected abstract SectorRep createSectorRep(World.SectorData sd);

    /**
     * Draws one sector: its tileset frame, exits and links, arrows toward unvisited neighbours,
     * collectible status, gates, beamer and genie icons. Positions are in minimap units, while
     * entity positions inside a sector span 63 units per sector, so ratios against sd.w*63 or
     * sd.h*63 place entities along the sector's edges.
     */
    protected abstract class SectorRep{
        /**
         * Sector this rep draws; Minimap's constructor also reads it for the bounds.
         */
        final World.SectorData sd;

        private final TextureRegion sectorLinkPartCave =TextureLoader.loadPacked("minimap","sectorLinkCave");
        private final TextureRegion sectorLink =TextureLoader.loadPacked("minimap","sectorLink");
        private final TextureRegion sectorLinkEvening =TextureLoader.loadPacked("minimap","sectorLinkSkyEvening");
        private final TextureRegion starFilled =TextureLoader.loadPacked("minimap","starFilled");
        private final TextureRegion starEmpty =TextureLoader.loadPacked("minimap","starEmpty");
        private final TextureRegion key=TextureLoader.loadPacked("minimap","keyIcon");
        private final TextureRegion keyBlue=TextureLoader.loadPacked("minimap","keyBlueIcon");
        private final TextureRegion genie=TextureLoader.loadPacked("minimap","genieIcon");
        private final TextureRegion arrowRight=TextureLoader.loadPacked("minimap","arrowRight");
        private final TextureRegion arrowLeft=TextureLoader.loadPacked("minimap","arrowLeft");
        private final TextureRegion arrowUp=TextureLoader.loadPacked("minimap","arrowUp");
        private final TextureRegion arrowDown=TextureLoader.loadPacked("minimap","arrowDown");
        /**
         * Sign icons indexed by a sign gate's requiredSign, which must lie in 0 to 4.
         */
        private final TextureRegion[] signs;
        private TextureRegion beamer=TextureLoader.loadPacked("minimap","beamerIcon");
        private TextureRegion unfoundBeamer=TextureLoader.loadPacked("minimap","unfoundBeamer");


        /**
         * Fixed to the sector at (5,10); only there can the genie icon appear.
         */
        private final boolean genieSector;

        /**
         * Tileset-specific textures chosen once in the constructor.
         */
        private final NinePatch sector;
        private final TextureRegion sectorChanger;
        private final TextureRegion sectorLeaver;
        private final TextureRegion sectorLinkPart;
        /**
         * blink drives the sector's flashing at the subclass's rate; signBlink drives arrow
         * bobbing and the pulsing of usable gate icons at a fixed 1.5 per second.
         */
        private float blink=0,signBlink=0;
        /**
         * Reused when projecting label anchors, so no vector is allocated per frame.
         */
        private final Vector3 tmpVector=new Vector3();

        public SectorRep(World.SectorData sd){
            this.sd=sd;
            this.signs=new TextureRegion[5];
            // Loads signIcon1 to signIcon5 into slots 0 to 4.
            for(int i=0; i<5; i++){
                this.signs[i]=TextureLoader.loadPacked("minimap","signIcon"+(i+1));
            }

            genieSector=sd.x==5&&sd.y==10;

            // Tileset 0 and any unknown tileset use the green textures; tilesets 0, 1, 3 and the
            // default all take the evening link part, and only tileset 2 has its own.
            switch(sd.mapInfo.tileset){
                case 0:
                    sector=new NinePatch(TextureLoader.loadPacked("minimap","sectorGreen"),6,6,6,6);
                    sectorChanger=TextureLoader.loadPacked("minimap","sectorChangerGreen");
                    sectorLeaver=TextureLoader.loadPacked("minimap","sectorLeaverGreen");
                    sectorLinkPart=TextureLoader.loadPacked("minimap","sectorLinkEvening");
                    break;
                case 1:
                    sector=new NinePatch(TextureLoader.loadPacked("minimap","sectorEvening"),6,6,6,6);
                    sectorChanger=TextureLoader.loadPacked("minimap","sectorChangerEvening");
                    sectorLeaver=TextureLoader.loadPacked("minimap","sectorLeaverEvening");
                    sectorLinkPart=TextureLoader.loadPacked("minimap","sectorLinkEvening");
                    break;
                case 2:
                    sector=new NinePatch(TextureLoader.loadPacked("minimap","sectorCloud"),6,6,6,6);
                    sectorChanger=TextureLoader.loadPacked("minimap","sectorChangerCloud");
                    sectorLeaver=TextureLoader.loadPacked("minimap","sectorLeaverCloud");
                    sectorLinkPart=TextureLoader.loadPacked("minimap","sectorLinkCloud");
                    break;
                case 3:
                    sector=new NinePatch(TextureLoader.loadPacked("minimap","sectorCave"),6,6,6,6);
                    sectorChanger=TextureLoader.loadPacked("minimap","sectorChangerCave");
                    sectorLeaver=TextureLoader.loadPacked("minimap","sectorLeaverCave");
                    sectorLinkPart=TextureLoader.loadPacked("minimap","sectorLinkEvening");
                    break;
                default:
                    sector=new NinePatch(TextureLoader.loadPacked("minimap","sectorGreen"),6,6,6,6);
                    sectorChanger=TextureLoader.loadPacked("minimap","sectorChangerGreen");
                    sectorLeaver=TextureLoader.loadPacked("minimap","sectorLeaverGreen");
                    sectorLinkPart=TextureLoader.loadPacked("minimap","sectorLinkEvening");
                    break;
            }
        }

        /**
         * The batch must be begun on entry; this method ends and restarts it several times and
         * leaves it begun. Frame, exits and links go through beginWith with the blink brightness,
         * and the icons after them through a plain begin.
         */
        public void draw(MySpriteBatch sb){
            sb.end();
            float brightness=0;
            // When floor(blink*2) is odd the brightness is 0.5, so with a blink rate of 1 the
            // sector alternates every half second.
            if(((int)(blink *2))%2==1){
                brightness=0.5f;
            }
            sb.beginWith(brightness,1);


            // The frame covers the sector's rectangle: a 2 by 1 sector at (3,4) spans x 108 to 180
            // and y 144 to 180.
            sector.draw(sb,
                    sd.x * 36,
                    sd.y * 36, sd.w * 36, sd.h * 36
            );

            for (SectorChanger.SectorChangerData scd : sd.sectorChangers) {
                // Right exits sit 6 units inside the right edge; y follows the changer's height
                // within the sector, capped 10 units below the top. Example: a sector at y=3 of
                // height 2 with the changer at y=63 gives yRatio 0.5 and y=(3+1)*36-3=141, under
                // the cap of 170.
                if(scd.direction== Direction4.Right){
                    float x=(sd.x+sd.w)*36-6;
                    float yRatio=scd.position.y/(sd.h*63);
                    float y=(sd.y+sd.h*yRatio)*36-3;
                    y=Math.min(y,(sd.y+sd.h)*36-10);
                    DrawUtils.draw(sb,sectorChanger,(int)x,(int)y);
                    // The target sector comes from clamping the position one unit inside the
                    // sector, making it global, dividing by 63 and adding the changer's sector
                    // delta. The clamp keeps a border position from counting as the neighbour:
                    // sd.x=2, w=1, position.x=70 clamps to 62, global 188, sector 2, plus delta 1
                    // gives 3.
                    float fromGlobalX=sd.x*63+Math.max(1,Math.min(sd.w*63-1,scd.position.x));
                    float fromGlobalY=sd.y*63+Math.max(1,Math.min(sd.h*63-1,scd.position.y));
                    int toSX=(int)(fromGlobalX/63)+scd.getSectorDX();
                    int toSY=(int)(fromGlobalY/63)+scd.getSectorDY();
                    World.SectorData sdTo=World.getSectorData(toSX,toSY);
                    // The arrow appears only when the target exists and is unvisited;
                    // cos(signBlink*3)+1 bobs it between 0 and 2 units outward.
                    if(sdTo!=null&&!SaveManager.isSectorVisited(sdTo.x,sdTo.y)){
                        float xOffset=(float)Math.cos(signBlink*3)+1;
                        DrawUtils.draw(sb,arrowRight,(int)x+8+xOffset,(int)y);
                    }
                }
                else if(scd.direction== Direction4.Left){
                    // Same placement and target lookup as the right case, at the left edge; the
                    // arrow sits 10 units further left.
                    float x=(sd.x)*36;
                    float yRatio=scd.position.y/(sd.h*63);
                    float y=(sd.y+sd.h*yRatio)*36-3;
                    y=Math.min(y,(sd.y+sd.h)*36-10);
                    DrawUtils.draw(sb,sectorChanger,(int)x,(int)y,true);
                    float fromGlobalX=sd.x*63+Math.max(1,Math.min(sd.w*63-1,scd.position.x));
                    float fromGlobalY=sd.y*63+Math.max(1,Math.min(sd.h*63-1,scd.position.y));
                    int toSX=(int)(fromGlobalX/63)+scd.getSectorDX();
                    int toSY=(int)(fromGlobalY/63)+scd.getSectorDY();
                    World.SectorData sdTo=World.getSectorData(toSX,toSY);
                    if(sdTo!=null&&!SaveManager.isSectorVisited(sdTo.x,sdTo.y)){
                        float xOffset=(float)Math.cos(signBlink*3)+1;
                        DrawUtils.draw(sb,arrowLeft,(int)x-10-xOffset,(int)y);
                    }
                }
            }

            // Leavers sit offset sectors beyond the edge on their side; all four directions use
            // the same target lookup as the changers.
            for(SectorLeaver.SectorLeaverData sld:sd.sectorLeavers){
                if(sld.direction == Direction4.Right){
                    float x=(sd.x+sd.w+sld.offset)*36-6;
                    float yRatio=sld.position.y/(sd.h*63);
                    float y=(sd.y+sd.h*yRatio)*36-3;
                    DrawUtils.draw(sb,sectorLeaver,(int)x,(int)y);
                    float fromGlobalX=sd.x*63+Math.max(1,Math.min(sd.w*63-1,sld.position.x));
                    float fromGlobalY=sd.y*63+Math.max(1,Math.min(sd.h*63-1,sld.position.y));
                    int toSX=(int)(fromGlobalX/63)+sld.getSectorDX();
                    int toSY=(int)(fromGlobalY/63)+sld.getSectorDY();
                    World.SectorData sdTo=World.getSectorData(toSX,toSY);
                    if(sdTo!=null&&!SaveManager.isSectorVisited(sdTo.x,sdTo.y)){
                        float xOffset=(float)Math.cos(signBlink*3)+1;
                        DrawUtils.draw(sb,arrowRight,(int)x+8+xOffset,(int)y+2);
                    }
                }
                else if(sld.direction==Direction4.Left){
                    // The cave link parts fill the gap back toward the sector in 6-unit steps,
                    // 6*offset parts in all; with offset 1, six parts run from x+14 to x+44.
                    float x=(sd.x-sld.offset)*36-6;
                    float yRatio=sld.position.y/(sd.h*63);
                    float y=(sd.y+sd.h*yRatio)*36-3;
                    DrawUtils.draw(sb,sectorLeaver,(int)x,(int)y,true);
                    for(int i=1; i<(6*sld.offset+1); i++){
                        DrawUtils.draw(sb,sectorLinkPartCave,(int)x+i*6+8,(int)y+6,0);
                    }
                    float fromGlobalX=sd.x*63+Math.max(1,Math.min(sd.w*63-1,sld.position.x));
                    float fromGlobalY=sd.y*63+Math.max(1,Math.min(sd.h*63-1,sld.position.y));
                    int toSX=(int)(fromGlobalX/63)+sld.getSectorDX();
                    int toSY=(int)(fromGlobalY/63)+sld.getSectorDY();
                    World.SectorData sdTo=World.getSectorData(toSX,toSY);
                    if(sdTo!=null&&!SaveManager.isSectorVisited(sdTo.x,sdTo.y)){
                        float xOffset=(float)Math.cos(signBlink*3)+1;
                        DrawUtils.draw(sb,arrowLeft,(int)x-4-xOffset,(int)y+2);
                    }
                }
                else if(sld.direction==Direction4.Down){
                    // Down and up leavers are placed by the leaver's x within the sector, capped 6
                    // units inside the right edge, and rotated a quarter turn; their link parts
                    // run vertically through the offset gap back toward the sector.
                    float xRatio=sld.position.x/(sd.w*63);

                    float x=(sd.x+sd.w*xRatio)*36+3;
                    x=Math.min((sd.x+sd.w)*36-6,x);
                    // offset sectors below the bottom edge, with the arrow further down.
                    float y=(sd.y-sld.offset)*36;
                    DrawUtils.draw(sb,sectorLeaver,(int)x,(int)y,-(float)Math.PI/2);
                    for(int i=1; i<(6*sld.offset+1); i++){
                        DrawUtils.draw(sb,sectorLinkPart,(int)x,(int)y+i*6+2,(float)Math.PI/2);
                    }
                    float fromGlobalX=sd.x*63+Math.max(1,Math.min(sd.w*63-1,sld.position.x));
                    float fromGlobalY=sd.y*63+Math.max(1,Math.min(sd.h*63-1,sld.position.y));
                    int toSX=(int)(fromGlobalX/63)+sld.getSectorDX();
                    int toSY=(int)(fromGlobalY/63)+sld.getSectorDY();
                    World.SectorData sdTo=World.getSectorData(toSX,toSY);
                    if(sdTo!=null&&!SaveManager.isSectorVisited(sdTo.x,sdTo.y)){
                        float yOffset=(float)Math.cos(signBlink*3)+1;
                        DrawUtils.draw(sb,arrowDown,(int)x-4,(int)y-10-yOffset);
                    }
                }
                else if(sld.direction==Direction4.Up){
                    float xRatio=sld.position.x/(sd.w*63);

                    float x=(sd.x+sd.w*xRatio)*36+3;
                    x=Math.min((sd.x+sd.w)*36-6,x);
                    // offset sectors above the top edge, with the link parts stepping back down
                    // toward the sector.
                    float y=(sd.y+sd.h+sld.offset)*36;
                    DrawUtils.draw(sb,sectorLeaver,(int)x,(int)y,(float)Math.PI/2);
                    for(int i=1; i<(6*sld.offset+1); i++){
                        DrawUtils.draw(sb,sectorLinkPart,(int)x,(int)y-i*6,(float)Math.PI/2);
                    }
                    float fromGlobalX=sd.x*63+Math.max(1,Math.min(sd.w*63-1,sld.position.x));
                    float fromGlobalY=sd.y*63+Math.max(1,Math.min(sd.h*63-1,sld.position.y));
                    int toSX=(int)(fromGlobalX/63)+sld.getSectorDX();
                    int toSY=(int)(fromGlobalY/63)+sld.getSectorDY();
                    World.SectorData sdTo=World.getSectorData(toSX,toSY);
                    if(sdTo!=null&&!SaveManager.isSectorVisited(sdTo.x,sdTo.y)){
                        float yOffset=(float)Math.cos(signBlink*3)+1;
                        DrawUtils.draw(sb,arrowUp,(int)x-4,(int)y+2+yOffset);
                    }
                }
            }

            // For the basket only the arrow at the top edge is drawn, placed like an upward leaver
            // with no offset.
            if(sd.skyElevatorBasketData!=null){
                SkyElevatorBasket.SkyElevatorBasketData sebd=sd.skyElevatorBasketData;

                float xRatio=sebd.position.x/(sd.w*63);

                float x=(sd.x+sd.w*xRatio)*36+3.0f;
                x=Math.min((sd.x+sd.w)*36-6,x);
                float y=(sd.y+sd.h)*36;
                float fromGlobalX=sd.x*63+Math.max(1,Math.min(sd.w*63-1,sebd.position.x));
                float fromGlobalY=sd.y*63+Math.max(1,Math.min(sd.h*63-1,sebd.position.y));
                int toSX=(int)(fromGlobalX/63)+sebd.getSectorDX();
                int toSY=(int)(fromGlobalY/63)+sebd.getSectorDY();
                World.SectorData sdTo=World.getSectorData(toSX,toSY);
                if(sdTo!=null&&!SaveManager.isSectorVisited(sdTo.x,sdTo.y)){
                    float yOffset=(float)Math.cos(signBlink*3)+1;
                    DrawUtils.draw(sb,arrowUp,(int)x-4,(int)y+yOffset);
                }
            }
            // Draws a stretched link placed 70 units below the bottom edge and rotated a quarter
            // turn, of length (distToBasket-1)*36+12, so distToBasket 3 gives 84 units. Sectors in
            // column 26 use the evening link texture.
            if(sd.skyElevatorMainData!=null){

                float xRatio=sd.skyElevatorMainData.position.x/(sd.w*63);

                float x=(sd.x+sd.w*xRatio+sd.skyElevatorMainData.minimapXOffset)*36;
                float y=(sd.y)*36+3;
                TextureRegion tr;
                if(sd.x==26)
                    tr=sectorLinkEvening;
                else
                    tr=sectorLink;
                DrawUtils.drawStretched(sb,tr,(int)x,(int)y-73,(sd.skyElevatorMainData.distToBasket-1)*36+12,8,-(float)Math.PI/2);
            }
            // Switches from the brightness pass to a plain pass for the icons.
            sb.endWith();
            sb.begin();
            // A star appears only when the sector holds diamonds, keys or riddles; it is filled
            // once every one is collected or solved, and sits 18 and 17 units in from the right
            // and top edges.
            if (!sd.diamonds.isEmpty() || !sd.keys.isEmpty() || !sd.riddles.isEmpty()) {
                boolean everythingCollected = true;
                for (Diamond.DiamondData dd : sd.diamonds) {
                    if (!SaveManager.isDiamondCollected(dd.sid)) {
                        everythingCollected = false;
                    }
                }
                for (Key.KeyData kd : sd.keys) {
                    if (!SaveManager.isKeyCollected(kd.sid, kd.type)) {
                        everythingCollected = false;
                    }
                }
                for (Riddle.RiddleData riddle : sd.riddles) {
                    if (!SaveManager.isRiddleSolved(riddle.sid)) {
                        everythingCollected = false;
                    }
                }
                float x = (sd.x + sd.w) * 36 - 18;
                float y = (sd.y + sd.h) * 36 - 17;
                if (everythingCollected) {
                    DrawUtils.draw(sb, starFilled, x, y);
                } else {
                    DrawUtils.draw(sb, starEmpty, x, y);
                }
            }

            // An unopened sign gate shows its required sign at the sector middle, 16 units lower
            // in sectors one high. Once the player holds that sign the icon pulses between 1 and
            // 1.4 times its size and flashes, except in the current sector, where it only pulses.
            if(sd.signGate!=null&&!SaveManager.isSignGateOpened(sd.signGate.sid)){
                float y=(sd.y+sd.h/2.0f)*36+4;
                if(sd.h==1)
                    y-=16;
                if(SaveManager.isSignCollected(sd.signGate.requiredSign)){

                    // The highlighted icon gets its own brightness pass; afterwards the batch
                    // reopens with the sector's blink brightness, so icons drawn after it in this
                    // sector use that pass.
                    sb.endWith();
                    float signBrightness=0;
                    // signBlink rises 1.5 per second, so floor(signBlink*2.5) changes parity about
                    // every 0.27 seconds.
                    if(((int)(signBlink *2.5f))%2==1&&sd!=currentSector){
                        signBrightness=0.5f;
                    }
                    float scaleFactor=1f+((float)Math.cos(signBlink*3)+1)/5;
                    sb.beginWith(signBrightness,1);

                    TextureRegion sign=signs[sd.signGate.requiredSign];
                    // Half the region size is added to the corner used by the unscaled branch, so
                    // the stretched draw is placed at the icon's middle and grows around it.
                    DrawUtils.drawStretched(sb,sign,(sd.x+sd.w/2.0f)*36-12+(sign.getRegionWidth()/2),y+(sign.getRegionHeight()/2),sign.getRegionWidth()*scaleFactor,sign.getRegionHeight()*scaleFactor,0);

                    sb.endWith();
                    sb.beginWith(brightness,1);
                }else {
                    DrawUtils.draw(sb,signs[sd.signGate.requiredSign],(sd.x+sd.w/2.0f)*36-12,y);
                }
            }

            // Each unopened key gate shows its key: in one-wide sectors blue sits 8 units above
            // the middle and other types 8 below, in wider sectors 20 units right and left. The
            // icon pulses and flashes while the player holds at least one key of that type.
            for(KeyGate.KeyGateData kgd:sd.keyGates){
                if(!SaveManager.isKeyGateOpened(kgd.sid)){
                    float y=(sd.y+sd.h/2.0f)*36-4;
                    float x=(sd.x+sd.w/2.0f)*36-8;

                    TextureRegion tr=key;
                    if(kgd.type==Key.KeyData.Type.Blue){
                        tr=keyBlue;
                        if(sd.w==1){
                            y+=8;
                        }else{
                            x+=20;
                        }
                    }else{
                        if(sd.w==1){
                            y-=8;
                        }else{
                            x-=20;
                        }
                    }
                    if(SaveManager.getNumKeys(kgd.type)>0){
                        sb.endWith();
                        float signBrightness=0;
                        if(((int)(signBlink *2.5f))%2==1){
                            signBrightness=0.5f;
                        }
                        float scaleFactor=1f+((float)Math.cos(signBlink*3)+1)/5;
                        sb.beginWith(signBrightness,1);

                        DrawUtils.drawStretched(sb,tr,x+(tr.getRegionWidth()/2),y+(tr.getRegionHeight()/2),tr.getRegionWidth()*scaleFactor,tr.getRegionHeight()*scaleFactor,0);

                        sb.endWith();
                        sb.beginWith(brightness,1);
                    }else {
                        DrawUtils.draw(sb,tr,x,y);
                    }
                }
            }

            // Beamer consoles show the beamer icon once enabled and the unfound icon before that.
            if(sd.beamerConsole!=null) {
                float x = (sd.x + sd.w / 2.0f) * 36 - 4;
                if (SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                    DrawUtils.draw(sb, beamer, x,(sd.y+sd.h/2.0f)*36-4);
                } else {
                    DrawUtils.draw(sb, unfoundBeamer, x,(sd.y+sd.h/2.0f)*36-4);
                }
            }
            // Shown only after the genieEncounter script has finished.
            if(genieSector){
                if(SaveManager.isScriptFinished("genieEncounter")){
                    DrawUtils.draw(sb,genie,(sd.x+sd.w/2.0f)*36+10,(sd.y+sd.h/2.0f)*36-8);
                }
            }
        }

        /**
         * The batch must use the screen camera here, since the text goes to projected screen
         * coordinates, while ShapeDrawer draws the leader line with the minimap camera's matrix.
         * Runs only when the sector has a beamer and an enabled beamer console.
         */
        public void drawFront(MySpriteBatch sb, OrthographicCamera minimapCamera, OrthographicCamera camera) {
            if (sd.beamer != null && sd.beamerConsole != null && SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                float centerX = (sd.x + sd.w / 2.0f) * 36, centerY = (sd.y + sd.h / 2.0f) * 36;
                int alignment = Align.center;
                boolean top = false;
                boolean left = true;
                // The anchor starts one sector left of and below the centre, clamped to the
                // sector's corner: w=3 gives (sd.x+0.5)*36, w=1 gives sd.x*36. Listed names move
                // it to the top edge, or to the right edge with left-aligned text.
                float x = (sd.x + Math.max(0, sd.w / 2.0f-1)) * 36;
                float y = (sd.y + Math.max(0, sd.h / 2.0f-1)) * 36;
                int textAlignment = Align.right;
                if (sd.beamer.name.contains("The Clouds") || sd.beamer.name.equals("Grass Valley II") || sd.beamer.name.equals("Grass Valley IV")) {
                    y += sd.h * 36;
                    top = true;
                }
                if (sd.beamer.name.equals("Grass Valley III") || sd.beamer.name.equals("Far Away I") || sd.beamer.name.equals("The Clouds I")) {
                    x = (sd.x + sd.w) * 36;
                    textAlignment = Align.left;
                    left = false;
                }
                // The 5-unit nudge is scaled by zoom, which is 1/zoomfactor, so after project
                // converts minimap units to screen pixels it amounts to 5 pixels.
                tmpVector.set((left?-5:5)*minimapCamera.zoom+x,y-5*minimapCamera.zoom,0);
                tmpVector.set(minimapCamera.project(tmpVector));
                // Labels below the anchor are lowered by one line height so the text hangs under
                // it; top labels sit on it.
                DrawUtils.drawText(sb, beamerFont, sd.beamer.name,
                        tmpVector.x,
                        tmpVector.y -(top ? 0 : beamerFont.getLineHeight()),
                        textAlignment
                );
                // The line joins the anchor to the sector centre, shifted by dx and dy toward the
                // label side, 1.2 units wide in minimap space.
                ShapeDrawer.begin(minimapCamera.combined, sb, ShapeRenderer.ShapeType.Filled,beamerColor);
                float cx = (sd.x + sd.w / 2.0f) * 36;
                float cy = (sd.y + sd.h / 2.0f) * 36;
                float dx=left?-2:1;
                float dy=top?1:-2;
                ShapeDrawer.rectLine(x + dx, y + dy, cx + dx, cy + dy, 1.2f);
                ShapeDrawer.end(sb);
            }
        }

        /**
         * A non-positive rate from the subclass resets blink to 0, holding brightness at 0;
         * signBlink always advances.
         */
        public void update(float dTime) {
            float bu=getBlinkUpdateAmount();
            if(bu<=0){
                blink=0;
            }else {
                blink+=bu*dTime;
            }
            signBlink+=1.5f*dTime;
        }

        /**
         * Amount blink rises per second; brightness toggles every 0.5/rate seconds, and 0 or less
         * stops the flashing.
         */
        protected abstract float getBlinkUpdateAmount();
    }

    /**
     * Grenzen in Sektoren-Koordinaten
     */
    private final int lx,rx,by,ty;

    /**
     * currentSector must be set before resize, since setupCameras centres on it. The bounds then
     * span every rep with y below 99, reaching one extra sector right and up; with no such rep
     * they keep their start values 9999 and 0.
     */
    public Minimap(World.SectorData currentSector,ICloseCallback closeCB,boolean isMobile, boolean allSectorVisible){
        this.allSectorVisible=allSectorVisible;
        this.closeCB=closeCB;
        this.currentSector=currentSector;
        this.isMobile=isMobile;
        resize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        setup();

        int tlx=9999;
        int trx=0;
        int tby=9999;
        int tty=0;
        for(SectorRep r:reps){
            // Sectors with y of 99 or more do not widen the bounds.
            if(r.sd.y<99) {
                if (r.sd.x < tlx)
                    tlx = r.sd.x;
                if (r.sd.x + r.sd.w+1 > trx)
                    trx = r.sd.x + r.sd.w+1;
                if (r.sd.y < tby)
                    tby = r.sd.y;
                if (r.sd.y + r.sd.h+1 > tty)
                    tty = r.sd.y + r.sd.h+1;
            }
        }
        lx=tlx;
        rx=trx;
        by=tby;
        ty=tty;
    }

    /**
     * Sector the camera starts on; sign drawing compares reps to it by reference to skip flashing
     * there.
     */
    protected final World.SectorData currentSector;
    protected final boolean isMobile;

    /**
     * buttonSize is the requested close button size on mobile, capped at twice the texture's
     * width. Beamer labels go after all reps so no sector frame covers them.
     */
    public void draw(MySpriteBatch sb,float buttonSize){
        sb.setProjectionMatrix(normalCamera.combined);
        DrawUtils.drawStretched(sb,bg,0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());


        sb.setProjectionMatrix(minimapCamera.combined);
        for(SectorRep r:reps){
            r.draw(sb);
        }
        sb.setProjectionMatrix(normalCamera.combined);
        for(SectorRep r:reps){
            r.drawFront(sb,minimapCamera,normalCamera);
        }
        if(isMobile){
            sb.setProjectionMatrix(normalCamera.combined);
            float rightEdge = Gdx.graphics.getWidth();
            float top = Gdx.graphics.getHeight();
            buttonSize = Math.min(buttonSize, mobileCloseMinimap.getRegionWidth() * 2);
            // Placed 20 pixels from the top-right corner; the stored hit area is the size plus
            // that margin, measured from the corner.
            DrawUtils.drawStretched(sb, mobileCloseMinimap, rightEdge - buttonSize - 20, top - 20 - buttonSize, buttonSize);
            closeButtonSize=buttonSize+20;
        }
    }

    public void close(){
        if(closeCB!=null){
            closeCB.onClose();
        }
    }

    /**
     * Arrow keys or the gamepad directions pan 3 minimap units per call; up wins over down and
     * left over right when both are held.
     */
    public void input(IActionResolver ar){
        IGamepadInput gamepadInput = ar.getGamepadInput();
        // Released holds only on the call where the button was down last call and is up now;
        // minimapButtonPressed starts false, so a release counts only after this map has seen the
        // button down.
        if(!gamepadInput.getMinimap()&&minimapButtonPressed){
            minimapButtonReleased=true;
        }else{
            minimapButtonReleased=false;
        }
        minimapButtonPressed=gamepadInput.getMinimap();
        if(Gdx.input.isKeyPressed(Input.Keys.UP)||gamepadInput.getUp()){
            minimapCamera.position.y+=3;
            minimapCamera.update();
        }else if(Gdx.input.isKeyPressed(Input.Keys.DOWN)||gamepadInput.getDown()){
            minimapCamera.position.y-=3;
            minimapCamera.update();
        }
        if(Gdx.input.isKeyPressed(Input.Keys.LEFT)||gamepadInput.getLeft()){
            minimapCamera.position.x-=3;
            minimapCamera.update();
        }else if(Gdx.input.isKeyPressed(Input.Keys.RIGHT)||gamepadInput.getRight()){
            minimapCamera.position.x+=3;
            minimapCamera.update();
        }
        if(InputUtils.isKeyReleased(Input.Keys.TAB)||minimapButtonReleased){
            close();
        }
        if(isMobile) {
            // The first touched frame records the start; any change moves the camera by the pixel
            // difference times zoom, turning pixels into minimap units, and clears the start so
            // the next frame takes a new one. Y is added because Gdx.input's y grows downward
            // while the camera's grows upward.
            if (Gdx.input.isTouched()) {
                touched = true;
                if (startDragX == null) {
                    startDragX = Gdx.input.getX();
                }
                if (startDragY == null) {
                    startDragY = Gdx.input.getY();
                }
                int diffX = Gdx.input.getX() - startDragX;
                int diffY = Gdx.input.getY() - startDragY;
                if (diffX != 0) {
                    minimapCamera.position.x -= diffX * minimapCamera.zoom;
                    startDragX = null;
                }
                if (diffY != 0) {
                    minimapCamera.position.y += diffY * minimapCamera.zoom;
                    startDragY = null;
                }
            } else {
                // On the first untouched frame after a touch, a last pointer position inside the
                // top-right closeButtonSize square closes the map; getY counts from the top, so
                // small values are near the top edge.
                startDragX = startDragY = null;
                if (touched) {
                    if (Gdx.input.getX() > Gdx.graphics.getWidth() - closeButtonSize && Gdx.input.getY() < closeButtonSize) {
                        close();
                    }
                    touched = false;
                }
            }
        }
    }

    /**
     * Clamps the camera centre to the bounds in minimap units; with the rightmost sector at x=10
     * and w=2, rx is 13 and the centre stops at 468.
     */
    public void update(float dTime){
        for(SectorRep r:reps){
            r.update(dTime);
        }
        if(minimapCamera.position.x>rx*36)
            minimapCamera.position.x=rx*36;
        if(minimapCamera.position.x<lx*36)
            minimapCamera.position.x=lx*36;
        if(minimapCamera.position.y<by*36)
            minimapCamera.position.y=by*36;
        if(minimapCamera.position.y>ty*36)
            minimapCamera.position.y=ty*36;
        minimapCamera.update();
    }

    /**
     * A sector is shown if the debug all-visited switch is on, if allSectorVisible is set, or if
     * it is visited and its y is below 30.
     */
    private void setup(){
        list =World.getSectorList();

        reps.clear();
        for(World.SectorData sd: list){
            if(DSM.isAllSectorsVisited()||((SaveManager.isSectorVisited(sd.x, sd.y)&&sd.y<30)||allSectorVisible)) {
                reps.add(createSectorRep(sd));
            }
        }

        // On iOS, requests garbage collection seven times after the reps are built.
        if(Gdx.app.getType()== Application.ApplicationType.iOS){
            for(int collectX=0; collectX<7; ++collectX){
                System.gc();
            }
        }
    }


    /**
     * setToOrtho(false) sizes both cameras to the current screen with y pointing up. The minimap
     * camera centres on the current sector's middle, and zoom 1/zoomfactor makes one minimap unit
     * span zoomfactor pixels.
     */
    private void setupCameras(){
        normalCamera.setToOrtho(false);
        // Integer division centres the screen camera on whole pixels.
        normalCamera.position.set(Gdx.graphics.getWidth() /2,Gdx.graphics.getHeight() /2,0);
        normalCamera.update();

        minimapCamera.setToOrtho(false);
        zoomfactor=calculateZoomfactor();
        minimapCamera.position.set((currentSector.x+currentSector.w/2.0f)*36,(currentSector.y+currentSector.h/2.0f)*36,0);
        minimapCamera.zoom=1/(float) zoomfactor;
        minimapCamera.update();
    }


    /**
     * The arguments are unused; both cameras rebuild from Gdx.graphics, and the minimap camera
     * returns to the current sector, dropping any pan.
     */
    public void resize(float w, float h) {
        setupCameras();
    }

    /**
     * Width W gives round(floor((W+84)/480+1.4)/2): 1920 gives floor(5.575)=5, halved to 2.5,
     * rounded to 3; 800 gives 3, then 1.5, rounded to 2; 480 gives 1. The floor is at least 1 for
     * any non-negative width and Math.round(0.5) is 1, so the result is never 0.
     */
    protected int calculateZoomfactor(){
        return (int)Math.round(Math.floor((Gdx.graphics.getWidth()+84)/480.0f+1.4f)/2.0);
    }
}
