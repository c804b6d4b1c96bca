/*
 * A loop track piece that draws nothing itself and only answers whether an x,z point lies inside a
 * square two blocks wide, whose low corner is chosen from the rotation.
 */
package com.talriro.minigolfcommon.game;

public class ObjectLoop extends ObjectGeneric {

   //######################################################################
      //###############         DATA            ##############################
      //######################################################################   
      
      private static final float BLOCK_SIZE = 50;   
      private static float BLOCK;  
      
      private float mTopX, mTopZ;
      
      //######################################################################
      //###############         METHODS            ###########################
      //######################################################################  
      public ObjectLoop(float x, float y, float z, int rotation)
      {
         super(101, x, y, z, rotation);
         
         // BLOCK is static, so each constructor call rewrites it for all loops, as 50 world-scaled
         // units.
         BLOCK = BLOCK_SIZE * GameEngine.WORLD_SCALE;
         
         // Uses the rotation argument: 0 spans x mX to mX+2B and z mZ-B to mZ+B, 1 spans mX-B to
         // mX+B in both, 2 spans mX-B to mX+B and mZ to mZ+2B, 3 spans mX to mX+2B and mZ to
         // mZ+2B; any other value leaves the corner at 0,0.
         switch (rotation)
         {
            case 0:
            {               
               mTopX = mX;
               mTopZ = mZ - BLOCK;               
               break;
            }                
            case 1:
            {
               mTopX = mX - BLOCK;
               mTopZ = mZ - BLOCK;               
               break;
            }
                  
            case 2:
            {
               mTopX = mX - BLOCK;
               mTopZ = mZ;               
               break;
            }
                 
            case 3:
            {
               mTopX = mX;
               mTopZ = mZ;               
               break;
            }
         }  
      }
      
      /**
       * Edges are inclusive; with WORLD_SCALE 1 and the corner at 100,50, x runs 100 to 200 and z
       * 50 to 150, so the point 150,160 is outside.
       */
      public boolean isInLoop(float x, float z)
      {
         if (x < mTopX || x > mTopX + BLOCK * 2 ||
             z < mTopZ || z > mTopZ + BLOCK * 2 )
         {
            return false;
         }
         
         return true;
      }
      
      @Override
      public void render(Engine3D engine)
      {
         return;
      }   
}
