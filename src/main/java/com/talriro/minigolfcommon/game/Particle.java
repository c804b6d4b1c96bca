/*
 * A plain mutable record of one particle's position, velocity, rotation, scale, color, alpha and
 * lifetimes, held in public fields for other code to read and write.
 */
package com.talriro.minigolfcommon.game;

public class Particle
{ 
   public Particle()
   {
      reset();
   }
   
   /**
    * Restores white at full alpha, unit scale and zero age; originX, originY and originZ are
    * untouched and keep any earlier value.
    */
   public void reset()
   {
      mX = 0;
      mY = 0;
      mZ = 0;
      
      mVelocityX = 0;
      mVelocityY = 0;
      mVelocityZ = 0;
      
      mScaleX = 1;
      mScaleY = 1;
      
      mColorR = 1;
      mColorG = 1;
      mColorB = 1;
      
      mAlpha = 1;
           
      mCurrentLifeTime = 0;
      mTotalLifeTime = 0;
      
      mRotation = 0;
   }
   
   
   public float originX, originY, originZ;
   
   /**
    * Position
    */
   public float mX, mY, mZ;
   
   /**
    * Velocity
    */
   public float mVelocityX, mVelocityY, mVelocityZ;
   
   /**
    * Rotation
    */
   public float mRotation;
   
   /**
    * Scale 
    */
   public float mScaleX, mScaleY;
   
   /**
    * Color
    */
   public float mColorR, mColorG, mColorB;
   
   /**
    * Alpha
    */
   public float mAlpha;
     
   /**
    * Age
    */
   public int mCurrentLifeTime;
   
   /**
    * How much time the particle can live
    */
   public int mTotalLifeTime;

}
