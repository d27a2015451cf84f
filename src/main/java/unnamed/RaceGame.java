/*
 * Runs one race on a road that scrolls along -Z, keeping most of its state in static fields that
 * RoadScene.level, buyContinue and finishRun also read and write. setupScene resets that state,
 * picks a day or night look, and builds the road, player vehicle and first roadside props. Each
 * frame, updateGame moves the camera, the player and the road texture by speed*timeScale, spawns
 * props ahead, and tests every active obstacle for pickups and damage, while updateSteering turns
 * the tilt ratio into yaw, roll and sideways drift. When health reaches 0, world.state becomes
 * 405; updateFinish then eases the car to a stop and offers a paid continue (state 407,
 * buyContinue) or ends through finishRun (state 406).
 */
package unnamed;

import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Storage;
import com.renderedideas.game.Utility;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Transform;

public final class RaceGame
{



    public static GameController gameData;

 
    //variables
    static float speedLimit;
    static float reverseSpeed;
    static float minSpeedTarget;
    /**
     * Negative means moving forward; the camera, player and road are all shifted by
     * speed*timeScale each frame, and score grows by -speed*timeScale.
     */
    public static float speed;
    /**
     * While above 0, updateFlash shakes the camera and takes off 0.005 per call, so 0.05 lasts
     * about 10 calls and 0.1 about 20.
     */
    public static float flashTimer;
    /**
     * Alternates the shake direction so each pair of calls turns the camera one way and then back.
     */
    private boolean flashToggle;
    public static LaneObject playerCar;
    public static LaneObject road;
    public static ImageSets roadManager;
    /**
     * Extra pitch put on a bike during boost, moved in steps of 10 up to 70 and removed when
     * boostTimer reaches 0.
     */
    private float boostOffset;
    /**
     * Yaw and bike roll currently applied to playerCar.transform, kept so resetCarTilt can undo
     * exactly that much before a new tilt is applied.
     */
    public float turnAngle,turnAngleZ;
    public static RoadScene world;
    static RoadScroller roadScroller;
    static float score;
    static int countdown;
    Vector floatingTexts;


    /**
     * Ring buffer of scaled tilt samples; the current slot sets the car's tilt, and the oldest
     * slot sets its sideways drift.
     */
    private int historyLength;
    float[] steerHistory;
    private int historyIndex;

    public static int targetScore;
    /**
     * Row offset into the road texture, in texels, kept in [0, roadTextureSize) by
     * updateRoadTexture.
     */
    private static float roadOffset;
    private static int roadTextureSize;
    /**
     * Road pixels as RGB bytes, 3 per texel, row by row, for a square texture of roadTextureSize
     * texels per side.
     */
    byte[] roadPixels;
    private static float[] cameraPosition;
    private static float[] cameraRotation;
    private static float[] cameraOffset;
    private static float[] cameraVelocity;



    private static boolean paused;

    /**
     * Accumulates 0.4*speed*timeScale per frame and drives the alternating left and right roadside
     * spawns in updateGame.
     */
    private float spawnDistance;
    
    public static int health;
    static int coinsCollected;

    /**
     * On a damaging hit, one entry is picked at random and shown as floating text.
     */
    public static String[] exclamations = new String[]{"Great!","Cool!","Nice!","Oh..","Hey!","Sorry!","Ha Ha","Look out","OMG","OUCH!","Oops!"};
    /**
     * Frame time factor passed into updateGame or updateFinish; every per-frame step is multiplied
     * by it.
     */
    static float timeScale;
    /**
     * Grows by 10*timeScale per update and returns to 0 once past 360.
     */
    static float angle;
    static MeshTemplate roadsideType;
    static boolean nightTrack;
    
    public static int crashCount;
    
    /**
     * Set to 300 by a magnet pickup and reduced by 1 each updateGame call.
     */
    public static int  magnetTimer;
    public static boolean boostActive;
    /**
     * -1 when no car is spinning; a positive value counts down the frames before spinningCar is
     * turned around and returned to roadManager.
     */
    public static int spinFrames;
	public static LaneObject spinningCar;
    public static GameImage reverseIcon; 
    /**
     * Above 0 while boosting; drawScene takes off 0.5 per draw, so a value of 20 lasts 40 draws.
     */
    public static float boostTimer;
    /**
     * Set in setupScene from the vehicle type: 100 by default, 130 for a car, 150 for a bike.
     */
    public static int topSpeed;
    /**
     * Index into nitrousMesh.appearances for the boost flame drawn in drawScene.
     */
    public static int effectIndex;
	public static Transform boostTransform;
	public static GameImage nitrousIcon;
	/**
	 * Shown speed figure; outside boost it creeps up by 0.1 per draw until it reaches topSpeed.
	 */
	public static float displaySpeed;


    /**
     * 3.0 after setupScene and 100 when updateFinish offers a continue.
     */
    static float saveMeTimer;
    static GameImage saveMeImage;
    static GameImage buyPromptImage;
    /**
     * Coins needed to continue; starts at 100 and doubles after each buyContinue.
     */
    public static int coinCost;
    public static boolean buyPromptShown = false; 

    /**
     * Both arguments go into static fields, so every instance shares them and the last one
     * constructed sets them for all.
     */
    RaceGame(GameController gameData, RoadScene scene)
    {

        this.gameData = gameData;
        this.world = scene;
    }

    final void setupScene()
    {

        // An exception anywhere in this block is printed and skips the rest of it, but the steps
        // after the catch still run.
        try
        {



            cameraPosition = new float[3];
            cameraRotation = new float[3];
            cameraOffset = new float[3];
            cameraVelocity = new float[3];


            // Only the Z entry is set; the other camera arrays keep their zeros.
            cameraPosition[2] = -8;
            paused = false;
            score = 0.0f;
            speedLimit = -0.25f;
            reverseSpeed = -1.0f;
            minSpeedTarget = speedLimit;
            speed = 0.00f;
            flashTimer = 0.0f;
            flashToggle = false;
            turnAngleZ = 0.0f;
            turnAngle = 0.0f;
            boostOffset = 0.0f;
            countdown = 3;
            floatingTexts = new Vector();


            // With 3 slots, the sideways drift in updateSteering uses the sample written two calls
            // earlier.
            historyLength = 3;
            steerHistory = new float[historyLength];
            historyIndex = 0;                    
                                                         
            targetScore = 50;
            spawnDistance = -2.0f;
            // A stored value that is not a number makes parseInt throw NumberFormatException,
            // which the catch below reports.
            health = Integer.parseInt(Storage.getValue("startingHealth"));
            coinsCollected = 0;
            timeScale = 1.0f;
            angle = 0;
            nightTrack = false;
            
            crashCount = 0;
            magnetTimer = 0;
            boostActive = false;
            spinFrames = -1;
            boostTimer = 0f;
            topSpeed = 100;
            
            

            // Any vehicle type other than "car" or "bike" keeps the topSpeed of 100.
            if(GameController.vehicleType.equals("car"))
            {
            	topSpeed = 130;
            }else if(GameController.vehicleType.equals("bike"))

            {
            	topSpeed = 150;
            }
            effectIndex = 0;
            boostTransform = new Transform();
            displaySpeed=topSpeed;

            saveMeTimer = 3.0f;
            coinCost =100;
            
            // Loading progress steps, set to 5, 10, 80, 90 and 95 as setup goes on.
            GameController.tipProgress = 5;
            
            roadScroller = new RoadScroller();
            roadScroller.load("map.dat");


            GameController.tipProgress = 10;

            // Random draws above 60 give a night track; slow devices never get one.
            nightTrack = Utility.randomInt(100)>60;
            if(gameData.slowDevice){
            	nightTrack = false ;
            }
			roadManager = new ImageSets();

            //create the light-tree or light post
          	int s = Utility.randomInt(3);
          	if(nightTrack)
          	{
          		// At night the draw starts at 1, so case 0 (trees) is skipped and a light type is
          		// always chosen.
          		s = 1+Utility.randomInt(2);
          	}

            switch(s)
            {
                case  0: 
                	roadsideType = ImageSets.treeType;
                	break;

                case  1: 
                	roadsideType = ImageSets.lightType1;
                	break;
               	case 2:
               		roadsideType = ImageSets.lightType2;
               		break;
            }
            // Slow devices get no road mesh, no texture scrolling and no roadside props; only the
            // player and roadManager objects are drawn.
            if(!RaceGame.gameData.slowDevice)
            {
		            road = new LaneObject(ImageSets.roadMesh,0,0,215,-1,-1);
		
		            // Perspective correction keeps the scrolling road texture from bending on the
		            // long, flat road mesh.
		            road.type.appearances[0].getPolygonMode().setPerspectiveCorrectionEnable(true);
		
		            
		          	road.transform.postTranslate(0.0f, 0.0f, -9.6f);
		            road.transform.postScale(6.5f, 6.0f, 10.0f);
		            roadOffset = 1.0f;
		            int place = 1+Utility.randomInt(5);

		            GameController.tipProgress = 80;

		            GameImage roadTex = null;


		            // At night the road texture gets a glow blend; by day it gets the shadow that
		            // matches the chosen roadside type.
		            if(nightTrack)
		            {
		            	roadTex = new GameImage("/textures/road_texture"+place+".png");
		            	GameImage glow = new GameImage("/textures/glow.png");
		            	roadTex= GameImage.blendGlow(roadTex,glow);
		            }
		            else if(roadsideType ==ImageSets.treeType)
		            {
		                roadTex = new GameImage("/textures/road_texture"+place+".png");
		                GameImage shadow = new GameImage("/textures/shadow_tree.png");
		                roadTex= GameImage.blendShadow(roadTex,shadow);
		            }else if(roadsideType == ImageSets.lightType1)
		            {
		                roadTex = new GameImage("/textures/road_texture"+place+".png");
		                GameImage shadow = new GameImage("/textures/shadow_light1.png");
		                 roadTex = GameImage.blendShadow(roadTex,shadow);
		            }
		            else if(roadsideType == ImageSets.lightType2)
		            {
		                roadTex = new GameImage("/textures/road_texture"+place+".png");
		                GameImage shadow = new GameImage("/textures/shadow_light2.png");
		                roadTex = GameImage.blendShadow(roadTex,shadow);
		            }



		            // The width also serves as the height here and in updateRoadTexture, so the
		            // texture is handled as square.
		            roadTextureSize = roadTex.getWidth();
		        
		            // The scroll starts 22% of the way in; for a 128-texel texture that is 28.16
		            // rows.
		            roadOffset = roadTextureSize * 0.22f;
		            roadPixels =GameImage.toRgbBytes(roadTex);
		            // Speed is still 0 here, so this call moves nothing and only uploads the
		            // starting rows at the initial offset.
		            updateRoadTexture();
        	}

            GameController.tipProgress = 90;
            playerCar = new LaneObject(ImageSets.playerMesh, 0, 0, 200,-1,-1);
            
            //translate Player Car
            playerCar.transform.postTranslate(0,-0.1f,-5);

        }
        catch(Exception ex)
        {
            System.out.println("error:GameStart:"+ex);
            ex.printStackTrace();
        }


        SoundManager.reset();




        // Clears the steering history so the first steps of a new race do not steer with old tilt
        // samples.
        for(int i = 0; i< historyLength;i++){
            steerHistory[i] = 0.0f;
        }

		if(!RaceGame.gameData.slowDevice)
		{
	        // Distance of the props from the road centre, wider for lightType2.
	        float spread = 2.2f;
	        if(roadsideType==ImageSets.lightType2){
	        	spread = 2.8f;
	        }
	        {
	            LaneObject roadside  = new LaneObject(roadsideType,0,0,212,1,-1);
	            // The collision loop only tests active entries, so inactive props never hit the
	            // player.
	            roadside.active=false;
	            roadside.transform.postTranslate(-spread, 0.2f, 0.0f);
	            roadside.transform.postScale(4.0f,4.0f,3.0f);
	            roadManager.add(roadside);
	        }
	
	
	        {
	            LaneObject roadside  = new LaneObject(roadsideType,0,0,212,1,-1);
	            roadside.active=false;
	            
	            roadside.transform.postTranslate(spread, 0.2f, -9.5f);
	            
	
	            if(roadsideType != ImageSets.lightType2)
	            {
	                // Turns the right-side prop 180 degrees about Y so it faces the road like the
	                // left one; lightType2 is left unturned.
	                roadside.transform.postRotate(180.0f,0.0f, 1.0f, 0.0f);
	            }
	            
	
	            roadside.transform.postScale(4.0f,4.0f,3.0f);
	            roadManager.add(roadside);
	        }

        }

        reverseIcon = new GameImage("/reverseIcon.png");
        nitrousIcon = new GameImage("/nitrous.png");
        GameController.tipProgress = 95;
    }

    final void drawScene(Graphics3D g3d)
    {

        // The camera has to be set before the render calls below so they use this frame's
        // cameraTransform.
        g3d.setCamera(world.camera, world.cameraTransform);
        if(!gameData.slowDevice)
        { 
	        world.graphics3D.render(road.type.vertices, road.type.triangles, road.type.appearances[0], road.transform);
        }
        // meshIndex picks which appearance the player vehicle is drawn with.
        world.graphics3D.render(playerCar.type.vertices, playerCar.type.triangles, playerCar.type.appearances[playerCar.meshIndex], playerCar.transform);
        
        if(boostTimer>0)
        {
        	// The flame copies the player's transform each frame so it follows the vehicle.
        	boostTransform.set(playerCar.transform);
        	
            	// Below 10, the flame is scaled once for each missing unit: at boostTimer 8 the
            	// loop runs twice, giving x 0.81 and z 0.49 of full size; at 8.5 it also runs
            	// twice, since 0 and 1 are both below 1.5.
            	if(boostTimer<10)
            	{
            		for(int i=0;i<(10-boostTimer);i++)
            		{
            			boostTransform.postScale(0.9f,1.0f,0.7f);
            		}
            	}
        	
        	// On a bike the flame is narrowed to 0.2 width and the bike pitches up: the old offset
        	// is undone, changed by 10 (up to 70 while boostTimer is above 5, then down), and
        	// applied again.
        	if(playerCar.type instanceof Bike)
            {
        		boostTransform.postScale(0.2f,1.0f,1.0f);
        		TransformUtil.rotate(playerCar.transform,-boostOffset,0.0f,0.0f);
        	
        		if(boostTimer>5)
        		{
	        		if(boostOffset<70)
	        		{
	        			boostOffset+=10.0f;
	        		}
        		}
        		else
        		{
        			boostOffset-=10.0f;
        		}
        		TransformUtil.rotate(playerCar.transform,boostOffset,0.0f,0.0f);
            }
            world.graphics3D.render(ImageSets.nitrousMesh.vertices, ImageSets.nitrousMesh.triangles, ImageSets.nitrousMesh.appearances[effectIndex], boostTransform);

            // Boost time is counted in drawn frames, not in timeScale units.
            boostTimer-=0.5f;
            
            // Only an exact 0 undoes the bike's pitch; halving steps from a whole or half value
            // land on 0 exactly.
            if(boostTimer==0)
            {
            	TransformUtil.rotate(playerCar.transform,-boostOffset,0.0f,0.0f);
            	boostOffset = 0.0f;
            }
        }else if(displaySpeed<topSpeed){
        	displaySpeed+=0.1f;
        }

        roadManager.render(g3d);
       
    }


    private void updateRoadTexture()
    {
        // The road mesh moves with the camera, so the ground stays in view and the texture scroll
        // alone shows the motion.
        TransformUtil.translate(road.transform, 0.0f, 0.0f, speed * timeScale);
        
        // The offset grows by 13.125*timeScale*(-speed) rows per call: at speed -0.25 and
        // timeScale 1 that is about 3.28 rows.
        roadOffset += 12.0f*1.09375f*timeScale*(-speed);
        
        // After wrapping, only the band from the offset down is rewritten; the rows above it keep
        // what they held.
        if(roadOffset>=roadTextureSize)
        {
            
            roadOffset-=roadTextureSize;
            road.type.appearances[0].getTexture(0).getImage().set(0,(int)roadOffset,roadTextureSize,roadTextureSize-(int)roadOffset,roadPixels);
            
        }else{
             
            // Source rows 0..size-offset-1 go to texture rows offset..size-1, and the last offset
            // source rows go to rows 0..offset-1, so the image is shifted down cyclically. With
            // size 128 and offset 30, rows 30..127 get source rows 0..97 and rows 0..29 get rows
            // 98..127.
            road.type.appearances[0].getTexture(0).getImage().set(0,(int)roadOffset,roadTextureSize,roadTextureSize-(int)roadOffset,roadPixels);
            Image2D img = road.type.appearances[0].getTexture(0).getImage();
            // wrap the remaining rows of the texture around to the top
            byte[] tail = new byte[(int)roadOffset*(roadTextureSize*3)];
            System.arraycopy(roadPixels,(roadTextureSize-(int)roadOffset)*(roadTextureSize*3),tail,0,((int)roadOffset)*(roadTextureSize*3));
            img.set(0,0,roadTextureSize,(int)roadOffset,tail);
        }

    }

    /**
     * t is the frame time factor; setting spinFrames, magnetTimer and the pickup effects here
     * relies on the caller running this once per frame.
     */
    final void updateGame(float t)
    {

        // A spinning car counts down spinFrames. On the last frame it is moved 15 units back,
        // turned around and handed back to roadManager with its speed negated.
        if(RaceGame.spinFrames>0)
        {
            if(RaceGame.spinFrames ==1)
            {
                RaceGame.spinningCar.transform.postTranslate(0.0f,0.0f, -15f);
                TransformUtil.rotate(RaceGame.spinningCar.transform, 0f, 180f, 0f);
                RaceGame.spinningCar.speed = -RaceGame.spinningCar.speed;


                RaceGame.spinningCar.period = 0;
                RaceGame.roadManager.add(RaceGame.spinningCar);
            }

            RaceGame.spinFrames--;
        }


        // magnetTimer is decremented every frame with no lower bound. A pickup sets it back to 300.
        RaceGame.magnetTimer--;
        



        // Stored before anything else so that every step below uses this frame's factor.
        timeScale = t;
        if (GameController.accelerometerAvailable)
        {

            // The scroller moves faster with accelerometer control: 0.85 against 0.65 times twice
            // the forward speed.
            roadScroller.scroll((0.85f * (-speed) * 2) * timeScale);
        }else{
            roadScroller.scroll((0.65f * (-speed) * 2) *timeScale);
        }

        // The player is moved by the same amount further down, so the camera and the car keep a
        // fixed distance.
        TransformUtil.translate(world.cameraTransform,0.0f,0.0f,speed*timeScale);
        if(!gameData.slowDevice)
        {
        	updateRoadTexture();
            
            // With speed -0.25 and timeScale 1 this takes off 0.1 per frame: a left prop appears
            // near -2.1 and the value jumps to about -3.2, a right prop appears near -5 and it
            // jumps back to about 0, so the sides alternate.
            spawnDistance+=(speed*0.4f*timeScale);
            float spread = 2.2f;
	        if(roadsideType==ImageSets.lightType2){
	        	spread = 2.8f;
	        }
	        
           
            	if((spawnDistance<=-2.0f && spawnDistance>=-3.0f))
	            {
	                LaneObject roadside  = new LaneObject(roadsideType,0,0,212,1,-1);
	                roadside.active=false;
	                // New props are placed 17 units ahead of the camera, far enough to appear in
	                // the distance.
	                roadside.transform.postTranslate(-spread, 0.2f, world.getCameraZ()-17);
	
	                roadside.transform.postScale(4.0f,4.0f,3.0f);
	                roadManager.add(roadside);
	                spawnDistance+=-1.1f;
	            }else if((spawnDistance<=-5.0f)){
	                
	                LaneObject roadside  = new LaneObject(roadsideType,0,0,212,1,-1);
	                roadside.active=false;
	                roadside.transform.postTranslate(spread, 0.2f, world.getCameraZ()-17);
	                if(roadsideType != ImageSets.lightType2)
	                {
	                    roadside.transform.postRotate(180.0f,0.0f, 1.0f, 0.0f);
	                }
	
	                roadside.transform.postScale(4.0f,4.0f,3.0f);
	                roadManager.add(roadside);
	                spawnDistance+=5.0f;
	            
            	}
        }

        TransformUtil.translate(playerCar.transform, 0.0f,0.0f,speed*timeScale);

        roadManager.update();
        roadScroller.update();
        // -speed is positive while driving forward, so the score grows with distance covered.
        score+=-speed*timeScale;


        //////////////////////////////////////////////////////////////////////////////
        //           UPDATE OBSTACLES          						 				//
        //////////////////////////////////////////////////////////////////////////////

        for (int i = 0; i < roadManager.entries.size(); i++) 
        {

            LaneObject obstacle = (LaneObject) roadManager.entries.elementAt(i);
            // An obstacle that was just hit has swayTicks set to 10 and is skipped while that is
            // above 0, so one contact is not counted on several frames.
            if (obstacle.active && obstacle.swayTicks <= 0) 
            {
     
                // sizes[0] is the extent along X and sizes[2] along Z; each box is built from the
                // centre minus half its size.
                float obstacleWidth = obstacle.type.sizes[0];
                float obstacleLength = obstacle.type.sizes[2];
                float obstacleMinX = TransformUtil.getX(obstacle.transform) - obstacleWidth / 2;
                float obstacleMinZ = TransformUtil.getZ(obstacle.transform) - obstacleLength / 2;

                float playerMinX = TransformUtil.getX(playerCar.transform) - playerCar.type.sizes[0]/2;
                float playerMinZ = TransformUtil.getZ(playerCar.transform) - playerCar.type.sizes[2]/2;

                // For type 225 the X and Z extents are swapped after the minimum corner is
                // computed, and the box is moved 0.5 toward -X.
                if(obstacle.typeId==225){
                	float temp = obstacleWidth;
                	obstacleWidth = obstacleLength;
                	obstacleLength = temp;
                	obstacleMinX-=0.5f;
                }
                // Overlap on both X and Z, with touching edges counted as a hit; Y is not tested.
                if //COLLISION TEST
                (
                    playerMinX <= obstacleMinX + obstacleWidth && obstacleMinX <= playerMinX + playerCar.type.sizes[0]
                    && playerMinZ <= obstacleMinZ + obstacleLength
                    && obstacleMinZ <= playerMinZ + playerCar.type.sizes[2]
                ) 
                {
                	
                    if(obstacle.typeId==222)//coin
                    {
                    	// deathCode 99 together with active false marks the pickup as collected.
                    	obstacle.deathCode = 99;
                    	obstacle.active = false;
                        SoundManager.play(SoundId.pickupSound);
                        coinsCollected++;
                    }
                    else if(obstacle.typeId==224)//health
                    {
                        obstacle.active = false;
                        obstacle.deathCode = 99;
                    	SoundManager.play(SoundId.pickupSound);
                    	// Health is raised by 20 with no upper limit applied here.
                    	RaceGame.health +=20;
                    }else if(obstacle.typeId==227)//magnet
                    {
                        obstacle.active = false;
                        obstacle.deathCode = 99;
                    	SoundManager.play(SoundId.pickupSound);
                    	magnetTimer = 300;
                    }
                    else
                    {
                    	
                    	boolean headOn = false;
                                    	
	                    // The larger of the X and Z gaps between the minimum corners decides the
	                    // kind of hit: X means a side hit, and Z with the player's corner at the
	                    // smaller Z puts the player ahead of the obstacle. Example: player (0.2,
	                    // -5.5) and obstacle (0.0, -6.0) give gaps 0.2 and 0.5, and -5.5 is not
	                    // below -6.0, so headOn is set.
	                    if (Math.abs(playerMinX - obstacleMinX) > Math.abs(playerMinZ - obstacleMinZ)) {
	                        if (playerMinX > obstacleMinX) {
	                            obstacle.swayX = -0.15f;
	                        } else {
	                            obstacle.swayX = 0.15f;
	                            
	                        }
	                        obstacle.swayZ = -0.05f;
	                    } else if (playerMinZ < obstacleMinZ) {
	                        if (playerMinX > obstacleMinX) {
	                            obstacle.swayX = -0.15f;
	                        } else {
	                            obstacle.swayX = 0.15f;
	                        }
	                        obstacle.swayZ = -0.05f;
	                    } else {
	                    	headOn = true;
	                    	// A head-on hit while boosting, or against type 225, knocks the
	                    	// obstacle aside with a spin (yaw) and sets its speed to 0.
	                    	if(obstacle.typeId==225 || boostTimer>0){
	                    		if (playerMinX > obstacleMinX) {
		                            obstacle.swayX = -0.25f;
		                            obstacle.yaw = 20f;
		                        } else {
		                            obstacle.swayX = 0.25f;
		                            obstacle.yaw =-20f;
		                        }
	                    		obstacle.speed = 0.0f;
		                        obstacle.swayZ = -0.35f;
	                            if (RaceGame.boostTimer<=0) {
		                            if(playerCar.type instanceof Truck && (obstacle.typeId==226 || obstacle.typeId==225))
		                            {
		                            	RaceGame.health -=10;
		                            }
		                            else if(playerCar.type instanceof Van)
		                            {
		                            	RaceGame.health -=5;
		                            }
		                            else
		                            {
		                            	RaceGame.health -=20;
		                            }
	                            }
	                    	}else{
	                    		if(playerCar.type instanceof Truck && (obstacle.typeId==226 || obstacle.typeId==225))
	                    		{
	                    			RaceGame.health -=10;
	                    		}
	                    		else if(playerCar.type instanceof Van)
	                    		{
	                    			RaceGame.health -=5;
	                    		}
	                    		else
	                    		{
	                    			RaceGame.health -=20;
	                    		}
		                        obstacle.swayZ = -0.35f;
		                        obstacle.swayX = 0.15f;
		                        
		                    	}
	                    }

	                    // The obstacle sways for 10 ticks, which also keeps it out of collision
	                    // tests for that long.
	                    obstacle.swayTicks = 10;

	                    // Damage depends on the vehicle: a truck takes 10 from types 226 and 225,
	                    // a van takes 5, and everything else takes 20. While boostTimer is above
	                    // 0, the damage here is skipped, and so it is after a head-on hit, whose
	                    // branch above has already taken it.
	                    if (RaceGame.boostTimer<=0 && !headOn) {
	                    	 if(playerCar.type instanceof Truck && (obstacle.typeId==226 || obstacle.typeId==225))
	                         {
	                         	RaceGame.health -=10;
	                         }
	                         else if(playerCar.type instanceof Van)
	                         {
	                         	RaceGame.health -=5;
	                         }
	                         else
	                         {
	                         	RaceGame.health -=20;
	                         }
	                    }        
	                   
                    
	                	// Type 226 is removed when hit and shakes the camera for about 10 frames.
	                	if(obstacle.typeId==226)
	                	{
	                		obstacle.active = false;
		                    RaceGame.flashTimer=0.05f;
		                    
		                    
	                	}
	                    // Health is clamped at 0 and the race ends with state 405; break stops
	                    // testing the other obstacles, so no hit sound or text plays this frame.
	                    if (RaceGame.health <= 0) {
	                    	RaceGame.health = 0;
	                    	 RoadScene.level.resetCarTilt();
	                       
	                        SoundManager.stop(SoundId.ambientSound);
	                        SoundManager.stop(SoundId.engineSound);
	                        SoundManager.load(SoundId.crashSound, 40, "/audio/crash", 1);
	                        SoundManager.play(SoundId.crashSound);
	                        world.state = 405;
	                        RaceGame.flashTimer=0.1f;
	                        break;
	                    }
	                    
	                    
                
	                    SoundManager.play(SoundId.hitSound);
	                    // Half of the hits on anything but type 226 show a random exclamation near
	                    // the top centre of the screen.
	                    if(obstacle.typeId!= 226 && Utility.randomInt(2)==0)
	                    {
	                    	RoadScene.level.floatingTexts.addElement( new FloatingText(exclamations[Utility.randomInt(exclamations.length)],GameController.screenWidth/2, GameController.screenHeight/6,GameController.screenHeight/6-20,1));
	                                    	
	                    }
	                    
                    }
                }


            }



        }    //end of foreach


        updateFlash();

        // Speed eases toward minSpeedTarget: 0.005 faster per frame when slower than the target
        // (50 frames from 0 to -0.25), and 0.015 slower per frame when faster, but not while
        // boosting.
        if(speed>minSpeedTarget)
        {
            speed-=0.005f;
        }
        else if(speed<minSpeedTarget)
        {
        	if(RaceGame.boostTimer>0)
        	{}
        	else
        	{
        		speed+=0.015f;
        	}
        }
        updateRotation();

    };



//ROAD LOGIC

    private static void updateRotation()
    {
        // Scaled by timeScale, so the turn rate per second does not depend on frame rate.
        angle+=10.0f*timeScale;
        if(angle>360)
        {
            angle = 0;
        }
    }


    private void updateFlash()
    {
        if(flashTimer>0)
        {
            flashTimer-=0.005f;
            if(flashToggle)
            {
                flashToggle = false;
               // Turns 1 about Y and Z, then -1 on the next call, so the shake ends with the
               // camera back where it was.
               TransformUtil.rotate(world.cameraTransform,0.0f,1,1);
            }
            else
            {
                flashToggle =true;
              	TransformUtil.rotate(world.cameraTransform,0.0f,-1,-1);
            }


        }
    }

    /**
     * Reads GameController.accelX and accelY, set elsewhere, and updates the car's tilt and
     * sideways position once per call.
     */
    final void updateSteering(float t)
    {

        // The tilt ratio is scaled by 20 and stored at the current ring slot. If accelY is 0, the
        // float division would give infinity or NaN and not an exception, so 0 is stored instead.
        steerHistory[historyIndex] = GameController.accelY == 0 ? 0.0f : (float)(GameController.accelX/GameController.accelY*20.0);
        // Example: a tilt ratio of 0.5 is stored as 10, giving -0.2; at speed -0.25 and t 1 the
        // factor is 1, so -0.2 is clamped to -0.15 and applySteer gets -30, a yaw of 15.
        float steer = (-steerHistory[historyIndex]*0.02f);
        steer *= (-speed)*t*4;
        if(steer>0.15f){
            steer = 0.15f;
        }else if(steer<-0.15f){
            steer = -0.15f;
        }

        

        // Tilt only changes while the yaw is within 90 degrees either way; a steer under 0.01
        // counts as straight.
        if(this.turnAngle>-90 && this.turnAngle<90)
        {
            if(Math.abs(steer)<0.01f)
            {
                applySteer(0.0f);
            }
            else
            {
                applySteer(steer*200.0f);

            }


        }
        if(gameData.supportsMixing)
        {
            // Skidding sounds only when the audio can mix and the yaw is past 12 degrees either
            // way.
            if(turnAngle>12 || turnAngle<-12)
            {
                SoundManager.play(SoundId.skidSound);
            }
        }

        int sampleSize = historyLength-1;
        // The sideways drift uses the oldest sample: with historyIndex 0 the index is 0-2+3 = 1,
        // the slot written two calls ago, so the drift lags the tilt by two frames.
        int historySampleIndex = historyIndex-sampleSize;
        if(historySampleIndex<0)
        {
          historySampleIndex+=historyLength;
        }
        steer = (-steerHistory[historySampleIndex]*0.02f);
        steer *= (-speed)*t*3;

        
        if(steer>0.2f){
            steer = 0.2f;
        }else if(steer<-0.2f){
            steer = -0.2f;
        }

        // Clamped to 0.2, so the car moves at most 0.6 sideways per call.
        TransformUtil.translate(playerCar.transform, steer*3, 0.0f, 0.0f);

        
        // At either road edge the car is held at ±1.85 and its tilt is removed, so it does not
        // stay turned against the edge.
        if(TransformUtil.getX(playerCar.transform)>1.85f)
        {
            TransformUtil.setX(playerCar.transform, 1.85f);
            resetCarTilt();
            this.turnAngleZ = 0.0f;
            this.turnAngle = 0.0f;
            
        }
        else if(TransformUtil.getX(playerCar.transform)<-1.85f)
        {
            TransformUtil.setX(playerCar.transform, -1.85f);
            resetCarTilt();
            this.turnAngleZ = 0.0f;
            this.turnAngle = 0.0f;
        }




        historyIndex++;

        if(historyIndex>=historyLength)
        {
            historyIndex = 0;
        }




    }

    private void resetCarTilt()
    {
        // Undoes only what turnAngle and turnAngleZ record; it does not zero them, so callers
        // reset them or applySteer overwrites them.
        TransformUtil.rotate(playerCar.transform, 0.0f, -this.turnAngle,0.0f);
        if(playerCar.type instanceof Bike)
        {
        	TransformUtil.rotate(playerCar.transform, 0.0f, 0.0f,-this.turnAngleZ);
        }
    }
    private void applySteer(float slide)
    {
        // A boosting bike keeps its current tilt and ignores new steering.
        if(boostTimer>0){
        	if(playerCar.type instanceof Bike)
        	{
        		return;
        	}
        }

        // The old tilt is removed first, so tilts are not added on top of each other over frames.
        this.resetCarTilt();
        if(playerCar.type instanceof Bike)
        {
        	TransformUtil.rotate(playerCar.transform, 0.0f, 0.0f,-slide*2);
        }
        // Example: a slide of -30 gives a yaw of 15, and on a bike a roll of 60 as well.
        TransformUtil.rotate(playerCar.transform, 0.0f, -slide/2,0.0f);
        this.turnAngle = -slide/2;
        
        if(playerCar.type instanceof Bike)
        {
        	this.turnAngleZ = -slide*2;
        }

    }
    public  final void resetGame() {
        // Assets are reloaded and the camera is reset to look from (0,8,0) toward (0,0,-7) before
        // setupScene rebuilds the race state.
        ImageSets.load();
        SoundManager.stopAll();
        this.world.cameraTransform.setIdentity();
        float[] from = {0.0f,8.0f,0.0f};
        float[] to = {0.0f,0.0f,-7.0f};

        this.world.lookAt(from, to);
        this.setupScene();
    }

    /**
     * Sets the camera and draws through drawScene, then renders the player and roadManager objects
     * again and advances roadScroller.
     */
    final void drawAll(Graphics3D g)
    {    


        g.setCamera(world.camera, world.cameraTransform);

            drawScene(g);
            
           world.graphics3D.render(playerCar.type.vertices, playerCar.type.triangles, playerCar.type.appearances[playerCar.meshIndex], playerCar.transform);
            roadManager.render(g);
            roadScroller.update();

    }
    



    /**
     * Each call spins the player 5 degrees about Y and eases speed toward 0 by 0.005; a speed that
     * is not negative is set to 0.
     */
    final void updateFinish(float t)
    {
        // This translate runs before timeScale is replaced, so it uses the factor from the
        // previous call.
        TransformUtil.translate(world.cameraTransform,0.0f,0.0f,speed*timeScale);
        
    	timeScale = t;
    	
        if(!gameData.slowDevice){
        	updateRoadTexture();
        }
        playerCar.transform.postRotate(5.0f, 0.0f, 1.0f, 0.0f);
        
        roadManager.update();
        updateRotation();
        updateFlash();
        
        if(RaceGame.speed<0){
            RaceGame.speed+=0.005f;
        }else
        {
        	RaceGame.speed =0; 
        }
        

        if(world.state!= 406){
        	// speedLimit/2 is -0.125; from -0.25 it takes 25 calls to get there. The run's coins
        	// are then added to the total.
        	if(RaceGame.speed>=speedLimit/2 )
        	{
        		GameController.totalCoins += coinsCollected;
        		// With enough coins for a continue, state 407 shows the save-me image; otherwise
        		// the run ends and the total is saved.
        		if(GameController.totalCoins>=RaceGame.coinCost)
            	{
            		world.state = 407;
            		RaceGame.saveMeTimer = 100;
            		RaceGame.saveMeImage = new GameImage("/saveme.png");
            	}
        		else
        		{
        			finishRun();
        			Storage.setValue("totalCoins", GameController.totalCoins+"");
        		}
        	}
        }
    }

    final void drawFrame(Graphics3D g)
    {
        drawScene(g);

    }
    
    /**
     * Sets state 406, saves a new top score when the truncated score beats the stored one, and
     * asks for a name while the default name "Player" is still set.
     */
    static void finishRun() {

        world.state = 406;

        if ((int) score > GameController.topScore) {
            GameController.topScore = (int) score;
            Storage.setValue("topScore", String.valueOf(GameController.topScore));
        }

        if (GameController.topName.equals("Player")) {
            GameMIDlet.instance.getUserInput();
        }

    }
    /**
     * Continues the run for coinCost coins. The coins from this run are taken back off as well,
     * because updateFinish already banked them and they are still counted in coinsCollected. The
     * cost doubles after each use: 100, 200, 400 and so on. So the saved coins alone must cover
     * the cost.
     */
    public static void buyContinue()
    {
    	if(GameController.totalCoins-coinsCollected>=RaceGame.coinCost)
    	{
    		GameController.totalCoins-=RaceGame.coinCost;
    		GameController.totalCoins =GameController.totalCoins -coinsCollected;
    		
    		Storage.setValue("totalCoins", GameController.totalCoins+"");
    		RaceGame.coinCost = RaceGame.coinCost <<1;
			RaceGame.health = 100;

    		// The transform is rebuilt from the start offset and then moved to 5 units ahead of
    		// the camera's current Z, since the camera has travelled since setup.
    		RaceGame.playerCar.transform.setIdentity();
    		
    		RaceGame.playerCar.transform.postTranslate(0,-0.1f,-5);
			
			TransformUtil.setZ(RaceGame.playerCar.transform, TransformUtil.getZ(RoadScene.level.world.cameraTransform)-5);
			// The reset transform dropped the old tilt, so the stored angles are zeroed to match
			// it.
			RoadScene.level.turnAngleZ = 0.0f;
            RoadScene.level.turnAngle = 0.0f;

			SoundManager.stopAll();
			SoundManager.reset();
			 SoundManager.play(SoundId.engineSound);

			RaceGame.saveMeImage = null;
			// State 401 resumes driving with full health.
			RoadScene.level.world.state = 401;
    	}
    	else
    	{
    		// With too few saved coins, a prompt image is loaded and flagged to be shown instead.
    		RaceGame.buyPromptImage = new GameImage("/buyprompt.png");
    		RaceGame.buyPromptShown =true;
    	}
    }



    



}
