package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
 * Fan base with a separately spinning rotor and its own particle system. The particles are enabled
 * at construction and keep running across reset.
 */
public class ObjectFan
extends ObjectGeneric
{
    // The force applied to the ball by the fan
    public float mPower;
    
    // A timer for the fan rotor
    private int mRotorTimer;

    // Particles for the fan
    protected ParticleSystemFan mFanParticles;
    
    // Single mesh for the fan as they are all the same
    public static DC3DMesh smMesh;

    // Single mesh for the rotor as they are all the same
    public static DC3DMesh smRotorMesh;
    
    //----------------------------------------------------
    /**
     * 
     * @param i_x
     * @param i_y
     * @param i_z
     * @param i_rotation
     * @param i_power
     * @param i_engine3D
     */
    ObjectFan( float i_x, 
            float i_y, 
            float i_z, 
            int i_rotation, 
            float i_power,
            Engine3D i_engine3D) {
        
        // Type 4, lowered 2 world-scaled units below the given height.
        super( 4, 
                i_x, 
                i_y - 2.0f * GameEngine.WORLD_SCALE, 
                i_z, 
                i_rotation);
        
        mPower = i_power;

        calculateBoundingSphere();
        
        // Create particle system for this fan
        mFanParticles = new ParticleSystemFan(
                i_engine3D.getTrackSceneManager(),
                i_engine3D.smFanParticleMesh,
                i_rotation);
        // The origin comes from the stored position after the super call, so it already includes
        // the 2-unit drop.
        mFanParticles.setOrigin( mX, mY, mZ);
        mFanParticles.reset();
        mFanParticles.restartCounters();
        mFanParticles.setEnabled( true);
    }
    
    //---------------------------------------------------------------
    /** Loads mesh
     * 
     */
    public static void loadMesh() 
    {
        smMesh = new DC3DMesh();
        byte data[] =  Toolkit.getResourceBytes( ResourceIDs.RID_MESH_FAN);
        smMesh.createFromFile( data);

        smRotorMesh = new DC3DMesh();
        data =  Toolkit.getResourceBytes( ResourceIDs.RID_MESH_FAN_ROTOR);
        smRotorMesh.createFromFile( data);
    }

    //---------------------------------------------------------------
    @Override
    public DC3DMesh getMesh() {
        return smMesh;
    }

    //--------------------------------------------------------------
    @Override
    public void render(Engine3D i_engine3D) {
        
        // First call super class method to render the base of the fan
        super.render(i_engine3D);
        
        // Next render the rotor
        DC3DSceneNode node = i_engine3D.getSceneManager().addNode();
        // The base was drawn by the superclass. The rotor is a second node using its own mesh.
        node.attachMesh(smRotorMesh);

        // Add transformations for this object
        node.getTransform().postTranslateFast(mX, mY, mZ);
        
        // Add rotation to match mesh editor into game
        if (mRotation > 0)
        {
            node.getTransform().postRotate(0.25f * mRotation, 0.0f, 1.0f, 0.0f);
        }
        // The hub offset sits between the yaw and the spin, so the rotor spins about its own axis
        // at the raised point rather than at the base origin.
        node.getTransform().postTranslate(0.0f, 6.0f, 0.0f);
        // Spins about X at 0.003 per millisecond, 15 times the coin's rate.
        node.getTransform().postRotate(0.003f * mRotorTimer, 1.0f, 0.0f, 0.0f);
        node.getTransform().postScale(
                GameEngine.WORLD_SCALE, 
                GameEngine.WORLD_SCALE, 
                GameEngine.WORLD_SCALE);
        
        // The bounding sphere is taken from the rotor node, the last one set in this call.
        this.setBoundingSphere( node);
    }
    
    //----------------------------------------------------------------
    @Override
    public void renderParticles(Engine3D i_engine3D) {
        mFanParticles.render();
    }
    
    //--------------------------------------------------------------
    @Override
    public void reset() {
        // Only the rotor restarts here; the particle system is left untouched.
        mRotorTimer = 0;
    }

    //--------------------------------------------------------------
    /**
     * 
     * @param elapsedMillis elapsed time since last update in milliseconds
     */
    @Override
    public void update(int elapsedMillis)
    {
        // First update particle system of the fan
        mFanParticles.update( elapsedMillis);
        
        // Next update the rotor timer
        mRotorTimer += elapsedMillis;
    }
}
