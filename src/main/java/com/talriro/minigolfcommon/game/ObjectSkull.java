/*
 * A skull obstacle whose jaw cycles open, closing, closed and opening on a timer. The cycle lifts
 * a separate jaw mesh and moves a physics box between a low and a high position. The skull also
 * marks a rectangle around itself where points are pushed out. loadMesh must run before
 * construction, because the constructor reads the static box sizes and the jaw mesh.
 * addToBackgroundSceneManager must run before render or fixAlpha, which use the nodes it creates.
 * update drives the states, and render reads them through getElevation.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectSkull extends ObjectGeneric {

   //######################################################################
      //###############         DATA            ##############################
      //######################################################################   
      /** STATIC DATA */
      public static DC3DMesh smMesh;
      public static DC3DMesh smMovingPartMesh;
      public static DC3DMesh smCollisionMesh;

      private static final int STATE_OPEN = 0;
      private static final int STATE_CLOSING = 1;
      private static final int STATE_CLOSED = 2;
      private static final int STATE_OPENING = 3;
      
      private static final int STATE_OPEN_DURATION = 2000;
      private static final int STATE_CLOSING_DURATION = 200;
      private static final int STATE_CLOSED_DURATION = 2000;
      private static final int STATE_OPENING_DURATION = 500;

      private int mTimer;
      private int mState;
      private boolean isOpen;
      protected float mMovingPartBoundingX;
      protected float mMovingPartBoundingY;
      protected float mMovingPartBoundingZ;
      protected float mMovingPartBoundingRadius;
      protected DC3DSceneNode mSceneNodeMain;
      protected DC3DSceneNode mSceneNodeSecondary;
      
      private int mIndex;
      
      /**
       * Highest jaw lift, set by loadMesh to 20 world-scaled units.
       */
      private static float MAX_EVEVATION;
      
      private float mCorrectionX, mCorrectionZ;
      
      private float mAreaX, mAreaZ, mAreaSizeX, mAreaSizeZ;   
      
      /**
       * Zero until loadMesh sets them; the area is FRONT_SIZE plus BACK_SIZE (160 world-scaled
       * units) long and twice SIDE_SIZE (100) wide.
       */
      private static float BACK_SIZE, FRONT_SIZE, SIDE_SIZE;
      /**
       * Distance in from the front edge of the area that splits points pushed out the front from
       * points pushed out the back.
       */
      private static float THRESHOLD_LINE_POSITION;
      
      private static float BOX_DIM_X, BOX_DIM_Y, BOX_DIM_Z, BOX_OFFSET_X;
      
      //######################################################################
      //###############         METHODS            ###########################
      //######################################################################  
      public ObjectSkull(int index, float x, float y, float z, int rotation)
      {      
         super(12, x, y, z, rotation);
         
         mIndex = index;      
         
         float dimX = BOX_DIM_X;
         float dimY = BOX_DIM_Y;
         float dimZ = BOX_DIM_Z;
         
         // For rotations 1 and 3 the box's x and z sizes are swapped so the box turns with the
         // skull.
         if (rotation == 1 || rotation == 3)
         {
             dimX = BOX_DIM_Z;
             dimZ = BOX_DIM_X;
         }
         
         PhysicsAPI.addBoxGeometryToAnimatedBody(index, dimX, dimY, dimZ, 2);         
         PhysicsAPI.setAnimatedBodyActive(index, true);
         
         
         calculateBoundingSphere();
         calculateMovingPartBoundingSphere();      
         
         // Along the facing axis (x for 0 and 2, z for 1 and 3), the area reaches FRONT_SIZE to
         // one side of the centre and BACK_SIZE to the other, and SIDE_SIZE either way across it.
         // Rotations 0 and 3 put the front toward lower coordinates, 1 and 2 toward higher. Any
         // other rotation leaves all four area values at 0.
         switch (rotation)
         {
            case 0:
            {
               mAreaX = mX - FRONT_SIZE;
               mAreaZ = mZ - SIDE_SIZE;
               
               mAreaSizeX = FRONT_SIZE + BACK_SIZE;
               mAreaSizeZ = SIDE_SIZE * 2;
               
               break;
            }                
            case 1:
            {
               mAreaX = mX - SIDE_SIZE;
               mAreaZ = mZ - BACK_SIZE;
               
               mAreaSizeX = SIDE_SIZE * 2;
               mAreaSizeZ = BACK_SIZE + FRONT_SIZE;
               break;
            }
                  
            case 2:
            {
               mAreaX = mX - BACK_SIZE;
               mAreaZ = mZ - SIDE_SIZE;
               
               mAreaSizeX = BACK_SIZE + FRONT_SIZE;
               mAreaSizeZ = SIDE_SIZE * 2;
               
               break;
            }
                 
            case 3:
            {
               mAreaX = mX - SIDE_SIZE;
               mAreaZ = mZ - FRONT_SIZE;
               
               mAreaSizeX = SIDE_SIZE * 2;
               mAreaSizeZ = BACK_SIZE + FRONT_SIZE;
               break;
            }
         }      
      }
      
      /**
       * Builds the same translate, rotate and scale as the scene nodes in the static scratch
       * transform, then copies the jaw bounds out of the shared mTempBounds right away. The result
       * is for the jaw at rest; render shifts its y by the lift.
       */
      private void calculateMovingPartBoundingSphere()
      {
         Engine3D.mTempTransform.setIdentity();         
         Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
         
         if (mRotation > 0)
         {
            Engine3D.mTempTransform.postRotate(0.25f * mRotation, 0, 1, 0);
         }
         
         Engine3D.mTempTransform.postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

         Engine3D.mTempBounds.calculateFromMesh(smMovingPartMesh, Engine3D.mTempTransform);
         
         mMovingPartBoundingX = Engine3D.mTempBounds.mX;
         mMovingPartBoundingY = Engine3D.mTempBounds.mY;
         mMovingPartBoundingZ = Engine3D.mTempBounds.mZ;
         mMovingPartBoundingRadius = Engine3D.mTempBounds.mRadius;
      }
      
      
      /**
       * Lift rises linearly while closing and falls while opening; with WORLD_SCALE 1, closing at
       * mTimer 100 gives 20*100/200 = 10, and opening at 250 gives 20 - 20*250/500 = 10. update
       * keeps mTimer at or below each duration, so the lift stays between 0 and MAX_EVEVATION.
       */
      private float getElevation()
      {
         float eleveation = 0;
         switch (mState)
         {
            case STATE_OPEN:
               eleveation = 0;
               break;
            case STATE_CLOSING:
               eleveation = (MAX_EVEVATION * mTimer / (float)STATE_CLOSING_DURATION);
               break;
            case STATE_CLOSED:
               eleveation = MAX_EVEVATION;
               break;
            case STATE_OPENING:
               eleveation = MAX_EVEVATION - (MAX_EVEVATION * mTimer / (float) STATE_OPENING_DURATION);
               break;
         }
         
         return eleveation;
      }
      

      static public void loadMesh()
      {
         smMesh = new DC3DMesh();      
         byte[] theDate = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_SKULL);
         smMesh.createFromFile(theDate);      
         
         smMovingPartMesh = new DC3DMesh();      
         theDate = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_SKULL_JAW);
         smMovingPartMesh.createFromFile(theDate);
         
         smCollisionMesh = new DC3DMesh();      
         theDate = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_SKULL_COLLISION_MESH);
         smCollisionMesh.createFromFile(theDate);
         
         MAX_EVEVATION = 20 * GameEngine.WORLD_SCALE;
         BOX_DIM_X = 8 * GameEngine.WORLD_SCALE;
         BOX_DIM_Y = 40 * GameEngine.WORLD_SCALE;
         BOX_DIM_Z = 56 * GameEngine.WORLD_SCALE;
         BOX_OFFSET_X = 38 * GameEngine.WORLD_SCALE;
         SIDE_SIZE = 50 * GameEngine.WORLD_SCALE;
         FRONT_SIZE = 70 * GameEngine.WORLD_SCALE;
         BACK_SIZE = 90 * GameEngine.WORLD_SCALE;
         THRESHOLD_LINE_POSITION = 40 * GameEngine.WORLD_SCALE;
      }
      
      /**
       * Offsets the box along the facing axis by BOX_OFFSET_X, with the sign set by rotation (0
       * for any other value). true puts it BOX_DIM_Y below mY, false at mY.
       */
      private void setBox(boolean b)
      {
         float posX = 0, posZ = 0;
         
         switch (mRotation)
         {
            case 0:
            {   
               posX = -BOX_OFFSET_X;
               break;
            }                
            case 1:
            {
               posZ = BOX_OFFSET_X;
               
               break;
            }
                  
            case 2:
            {
               posX = BOX_OFFSET_X;
               
               break;
            }
                 
            case 3:
            {
               posZ = -BOX_OFFSET_X;
               
               break;
            }
         }   
         
         if (b)
         {
            PhysicsAPI.setAnimatedBodyPosition(mIndex, mX + posX, mY - BOX_DIM_Y, mZ + posZ);
         }
         else
         {
            PhysicsAPI.setAnimatedBodyPosition(mIndex, mX + posX, mY, mZ + posZ);
         }

      }

      /**
       * Only the state and timer change here; the physics box is moved by update or reset.
       */
      private void switchState(int state)
      {   
         mState = state; 
         mTimer = 0;
      }

      @Override
      public void addToBackgroundSceneManager(DC3DSceneManager scene)
      {
         // The main node gets its transform once here; the jaw node stays untransformed until
         // render builds it.
         mSceneNodeMain = scene.addNode();
         mSceneNodeMain.attachMesh(smMesh);
         mSceneNodeMain.getTransform().postTranslateFast(mX, mY, mZ);    
         if (mRotation > 0)
         {
            mSceneNodeMain.getTransform().postRotate(0.25f * mRotation, 0, 1, 0);
         }
         mSceneNodeMain.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
         setBoundingSphere(mSceneNodeMain);
         mSceneNodeMain.setDrawingOrder(1);

         mSceneNodeSecondary = scene.addNode();
         mSceneNodeSecondary.attachMesh(smMovingPartMesh);      
         mSceneNodeSecondary.setDrawingOrder(1);
      }
      
      @Override
      public void fixAlpha()
      {
         // Copies drawing order, color and color-enable from the main node so the jaw matches
         // whatever was set on the skull.
         mSceneNodeSecondary.setDrawingOrder(mSceneNodeMain.getDrawingOrder());
         mSceneNodeSecondary.setColor(mSceneNodeMain.getColor());
         mSceneNodeSecondary.setColorEnabled(mSceneNodeMain.getColorEnabled());
      }

      @Override
      public DC3DMesh getCollisionMesh()
      {
         return smCollisionMesh;
      }

      @Override
      public float getCorrectionX()
      {
         return mCorrectionX;
      }

      @Override
      public float getCorrectionZ()
      {
         return mCorrectionZ;
      }
      
      @Override
      public DC3DMesh getMesh()
      {
         return smMesh;
      }   

      /**
       * Also stores a push in mCorrectionX or mCorrectionZ for getCorrectionX and getCorrectionZ
       * to return. Both are cleared on each call, so they are zero outside the area. The jaw state
       * is not consulted.
       */
      @Override
      public boolean isInIllegalArea(float x, float y, float z)
      {
         boolean isIn = false;
         mCorrectionX = 0;
         mCorrectionZ = 0;
         
         if (x >= mAreaX && x <= mAreaX + mAreaSizeX &&
               z >= mAreaZ && z <= mAreaZ + mAreaSizeZ)
         {
            isIn = true;
            
            float  relX = x - mAreaX;
            float  relZ = z - mAreaZ;
            // Points within THRESHOLD_LINE_POSITION of the front edge go out through the front,
            // all others through the back; with WORLD_SCALE 1 and rotation 0, relX 30 gives -30,
            // onto the low edge, and relX 100 gives 160 - 100 = 60, onto the far edge.
            switch (mRotation)
            {
               case 0:
               {  
                  if (relX >= THRESHOLD_LINE_POSITION)
                  {
                     mCorrectionX = (FRONT_SIZE + BACK_SIZE) - relX;
                  }
                  else
                  {
                     mCorrectionX = -relX;
                  }
                  break;
               }                
               case 1:
               {
                  // Rotations 1 and 2 have the front at the high end, so the threshold is measured
                  // back from FRONT_SIZE + BACK_SIZE.
                  if (relZ >= (FRONT_SIZE + BACK_SIZE) - THRESHOLD_LINE_POSITION)
                  {
                     mCorrectionZ = (FRONT_SIZE + BACK_SIZE) - relZ;
                  }
                  else
                  {
                     mCorrectionZ = -relZ;
                  }
                  break;
               }
                     
               case 2:
               {
                  if (relX >= (FRONT_SIZE + BACK_SIZE) - THRESHOLD_LINE_POSITION)
                  {
                     mCorrectionX = (FRONT_SIZE + BACK_SIZE) - relX;
                  }
                  else
                  {
                     mCorrectionX = -relX;
                  }
               
                  break;
               }
                    
               case 3:
               {
                  if (relZ >=THRESHOLD_LINE_POSITION )
                  {
                     mCorrectionZ = (FRONT_SIZE + BACK_SIZE) - relZ;
                  }
                  else
                  mCorrectionZ = -relZ;
                  break;
               }
            }           
         }
         else
         {
            isIn = false;
         }
         
         return isIn;
      }
      
      @Override
      public void render(Engine3D engine)
      {
         // Cleared first so the jaw transform is rebuilt from scratch each frame instead of
         // stacking on the last one.
         mSceneNodeSecondary.getTransform().setIdentity();         
         // With WORLD_SCALE 1 the jaw sits 21 below mY when open and 1 below when closed; the
         // bounding sphere gets the same shift.
         float additionalTransl = getElevation() - MAX_EVEVATION - 1 * GameEngine.WORLD_SCALE;       
         mSceneNodeSecondary.getTransform().postTranslateFast(mX, mY + additionalTransl, mZ);
         
         if (mRotation > 0)
         {
            mSceneNodeSecondary.getTransform().postRotate(0.25f * mRotation, 0, 1, 0);
         }
         
         mSceneNodeSecondary.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
         
         mSceneNodeSecondary.setBoundingSphere(mMovingPartBoundingX, mMovingPartBoundingY + additionalTransl, mMovingPartBoundingZ, mMovingPartBoundingRadius);
      }   

      @Override
      public void reset()
      {    
         // Starts open with the box lowered and isOpen matching, so update moves the box only at
         // the next crossing.
         switchState(STATE_OPEN);
         isOpen = true;
         setBox(true);
      }

      @Override
      public void update(int delta)
      {   
         // A state ends when the timer strictly exceeds its duration: 2000 open, 200 closing, 2000
         // closed, 500 opening; any excess is dropped at the reset.
         mTimer += delta;

         switch (mState)
         {
         case STATE_CLOSED:
            if (mTimer > STATE_CLOSED_DURATION)
            {
               switchState(STATE_OPENING);
            }            
            break;
         case STATE_CLOSING  :
            if (mTimer > STATE_CLOSING_DURATION)
            {
               switchState(STATE_CLOSED);
            }
            break;
         case STATE_OPEN  :
            if (mTimer > STATE_OPEN_DURATION)
            {
               switchState(STATE_CLOSING);
            }
            break;
         case STATE_OPENING:
            if (mTimer > STATE_OPENING_DURATION)
            {
               switchState(STATE_OPEN);
               
            }
            break;
         }
         
         // Above half of MAX_EVEVATION the box is raised to mY, and at or below half it is
         // lowered; isOpen limits this to one physics call per crossing. With WORLD_SCALE 1 the
         // crossing is at lift 10, reached 100 into closing and 250 into opening.
         float eleveation = getElevation();
         
         
         if (eleveation > MAX_EVEVATION * 0.5f && isOpen)
         {
            setBox(false);
            isOpen = false;
         }
         else  if (eleveation <= MAX_EVEVATION * 0.5f && !isOpen)
         {
            setBox(true);
            isOpen = true;
         }
      }

   
}
