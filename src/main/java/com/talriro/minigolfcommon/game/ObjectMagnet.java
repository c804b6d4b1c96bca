/*
 * A magnet object placed 2 world-scaled units below the given y. It keeps a public power value
 * that this class does not read itself, and runs a magnet particle effect that is enabled at
 * construction and advanced on each update. Its single static mesh comes from loadMesh, which must
 * run before getMesh is used.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;

public class ObjectMagnet extends ObjectGeneric
{
   //######################################################################
   //###############         DATA            ##############################
   //######################################################################   
   /** STATIC DATA */
   public static DC3DMesh smMesh;

   public float mPower;
   
   protected ParticleSystemMagnet mMagnetParticles;

   //######################################################################
   //###############         METHODS            ###########################
   //######################################################################  
   ObjectMagnet(float x, float y, float z, int rotation, float power, Engine3D engine)
   {      
      super(3, x, y - (2 * GameEngine.WORLD_SCALE), z, rotation);

      mPower = power;      
      calculateBoundingSphere();
      
      mMagnetParticles = new ParticleSystemMagnet(engine.getTrackSceneManager(), engine.smMagnetParticleMesh, rotation);
      mMagnetParticles.setOrigin(mX, mY, mZ);
      mMagnetParticles.reset();
      mMagnetParticles.restartCounters();
      
      // Nothing in this class disables the effect again, so the particles stay on for the object's
      // life.
      mMagnetParticles.setEnabled(true);
   }

   static public void loadMesh()
   {
      smMesh = new DC3DMesh();      
      byte[] theDate = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_MAGNET);
      smMesh.createFromFile(theDate);      
   }

   @Override
   public DC3DMesh getMesh()
   {
      return smMesh;
   }

   @Override
   public void renderParticles(Engine3D engine)
   {
      mMagnetParticles.render();      
   }

   @Override
   public void update(int delta)
   {   
      mMagnetParticles.update(delta);
   }

}
