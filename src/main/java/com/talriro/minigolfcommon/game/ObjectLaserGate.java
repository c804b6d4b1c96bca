/*
 * A timed laser gate: update flips it between on and off, render shows the matching mesh, and a
 * laser-beam particle system is enabled only while it is on. collides reports whether a point lies
 * inside its thin rectangular footprint. The three static meshes are shared by every gate and are
 * filled by loadMesh, which must run before any gate is rendered. reset starts the gate off; until
 * then mState holds the Java default 0, which is STATE_ON.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectLaserGate extends ObjectGeneric {

   //######################################################################
   //###############         DATA            ##############################
   //######################################################################   
   /** STATIC DATA */
   public static DC3DMesh smMeshOff;
   public static DC3DMesh smMeshOn;
   public static DC3DMesh smCollisionMesh;

   private static final int STATE_ON = 0;
   private static final int STATE_OFF = 1;
   private static final int STATE_ON_DURATION = 3000;
   private static final int STATE_OFF_DURATION = 2000;   

   private float SIDE_X; 
   private float SIDE_Z;  

   private int mTimer;
   private int mState;
   protected float mMovingPartBoundingX;
   protected float mMovingPartBoundingY;
   protected float mMovingPartBoundingZ;
   protected float mMovingPartBoundingRadius;
   
   protected ParticleSystemLaserBeam mLaserParticles;

   //######################################################################
   //###############         METHODS            ###########################
   //######################################################################  
   public ObjectLaserGate(float x, float y, float z, int rotation, Engine3D engine)
   {      
      super(13, x, y, z, rotation);

      // The footprint is a strip with half-widths of 25 and 2.5 world-scaled units; the long side
      // runs along x for mRotation 1 or 3 and along z otherwise.
      if (mRotation == 1 || mRotation == 3)
      {
         SIDE_X = GameEngine.WORLD_SCALE * 25;
         SIDE_Z = GameEngine.WORLD_SCALE * 2.5f;

      }
      else
      {
         SIDE_X = GameEngine.WORLD_SCALE * 2.5f;
         SIDE_Z = GameEngine.WORLD_SCALE * 25;
      }      
      
      calculateBoundingSphere();            
      
      mLaserParticles = new ParticleSystemLaserBeam(engine.getTrackSceneManager(), engine.smFireflyParticleMesh, rotation);
      mLaserParticles.setOrigin(mX, mY, mZ);
      mLaserParticles.reset();
      mLaserParticles.restartCounters();
   }

   static public void loadMesh()
   {
      smMeshOn = new DC3DMesh();      
      byte[] theDate = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_LASER_GATE_ON);
      smMeshOn.createFromFile(theDate);      

      smMeshOff = new DC3DMesh();      
      theDate = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_LASER_GATE_OFF);
      smMeshOff.createFromFile(theDate);

      smCollisionMesh = new DC3DMesh();
      theDate = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_LASER_COLLISION);
      smCollisionMesh.createFromFile(theDate);
   }

   /**
    * Each transition clears the timer and restarts the particle counters; the beam is enabled only
    * on entering STATE_ON.
    */
   private void switchState(int state)
   {   
      mLaserParticles.restartCounters();
      mState = state; 
      mTimer = 0;
      
      if (mState == STATE_ON)
      {
         mLaserParticles.setEnabled(true);
      }
      else
      {
         mLaserParticles.setEnabled(false);
      }
   }

   /**
    * Tests only x and z, ignoring y, with inclusive edges; with WORLD_SCALE 1, mRotation 0 and the
    * gate at x 0, SIDE_X is 2.5, so x 2.5 collides and x 3 does not.
    */
   public boolean collides(float x, float y, float z)
   {
      if (x < mX - SIDE_X || x > mX + SIDE_X ||
            z < mZ - SIDE_Z  || z > mZ + SIDE_Z  )
      {
         return false;
      }

      return true;
   }

   @Override
   public DC3DMesh getCollisionMesh()
   {
      return smCollisionMesh;
   }   

   /**
    * Returns the on mesh whatever the state, unlike render.
    */
   @Override
   public DC3DMesh getMesh()
   {
      return smMeshOn;
   }

   public boolean isOn()
   {
      return (mState == STATE_ON);
   }

   @Override
   public void render(Engine3D engine)
   {
      DC3DMesh theMesh = smMeshOff;

      if (mState == STATE_ON)
      {
         theMesh = smMeshOn;         
      }
      
      // A new node is added on every call, translated to the gate, turned by 0.25 times mRotation
      // about y, then scaled by WORLD_SCALE.
      DC3DSceneNode aNode = engine.getSceneManager().addNode();
      aNode.attachMesh(theMesh);
      aNode.getTransform().postTranslateFast(mX, mY, mZ);    
      if (mRotation > 0)
      {
         aNode.getTransform().postRotate(0.25f * mRotation, 0, 1, 0);
      }
      aNode.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
      setBoundingSphere(aNode);
   }   
   
   @Override
   public void renderParticles(Engine3D engine)
   {
      mLaserParticles.render();      
   }

   @Override
   public void reset()
   {      
      switchState(STATE_OFF);
   }

   @Override
   public void update(int delta)
   {   
      mLaserParticles.update(delta);
      
      // While the ball is on the laser, the timer runs five times faster and mState is set
      // directly rather than through switchState, so the timer keeps counting and the particles'
      // enabled flag is left as it was. For example, on at 2900 with delta 40 reaches 3100, so the
      // first update after the flag clears finds the timer above 3000 and switches off.
      if (GameEngine.isBallOnLaser)
      {
         mTimer += delta * 5;
         mState = STATE_ON;
      }
      else
      {
         mTimer += delta;

         switch (mState)
         {
         case STATE_ON:
            if (mTimer > STATE_ON_DURATION)
            {
               switchState(STATE_OFF);
            }            
            break;
         case STATE_OFF  :
            if (mTimer > STATE_OFF_DURATION)
            {
               switchState(STATE_ON);
            }
            break;
         }
      }      
   }

}
