/*
 * Holds the character-selection menu as static state. init lays out the title, a back button and
 * one button per character from the collision boxes of one sprite, and initializeCharacter loads
 * the male and female skinned meshes and their textures. Each frame, logicUpdate polls the three
 * buttons and turns their results into EVENT_BACK, EVENT_CHARACTER_SELECTED or NO_EVENT, recording
 * the chosen index that getSelectedCharacter exposes. init must run before the update, draw and
 * pointer methods, and initializeCharacter must run before reset, since these dereference the
 * objects those two create.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

public class CharacterSelectionScreen 
{	
	private static MenusButton smBackButton;
	private static MenusSimpleButton smMaleCharacterButton;
	private static MenusSimpleButton smFemaleCharacterButton;
	
	/**
	 * Stays -1 until a character button fires; 0 means the male mesh and 1 the female, matching
	 * the gender index given to CharacterMesh.
	 */
	private static int m_selectedCharacterIndex;
	
	private static CharacterMesh m_characterMaleMesh;
	private static DC3DTexture m_characterMaleTexture;
	
	private static CharacterMesh m_characterFemaleMesh;
	private static DC3DTexture m_characterFemaleTexture;
	
	// position of the title
	private static int mTitleX, mTitleY;
	
	
	// events and status
	public static int EVENT_BACK = 1;

	/**
	 * Return values of logicUpdate; the character buttons' update results are compared against
	 * EVENT_CHARACTER_SELECTED.
	 */
	public static int NO_EVENT = -1;
	public static int EVENT_CHARACTER_SELECTED = 0;
	
	public static void init()
	{
		int width;
		
		m_selectedCharacterIndex = -1;
		
		SpriteObject topup = ResourceManager.getAnimation( 115 );
		CollisionBox collisionBox = topup.getCollisionBox(0);
		// The title is anchored at the horizontal centre and top of collision box 0, while boxes 1
		// and 2 place the male and female buttons.
		mTitleX = collisionBox.getX() + collisionBox.getWidth() / 2;
		mTitleY = collisionBox.getY();
		
		//
		// back button
		//
		
		MenusButton tempButton;
		
		SpriteObject obj = ResourceManager.getAnimation( 92 );
		
		width = DCMinigolf3D.smChallengeFontHeavy.stringWidth( Toolkit.getText( 161 ) );
	
		tempButton = new MenusButton();
		tempButton.setGraphics( obj );
		tempButton.setFont( DCMinigolf3D.smChallengeFontHeavy );
		tempButton.setText( Toolkit.getText( 161 ) );
		tempButton.setEvent( EVENT_BACK );
		// The width follows the measured text plus 30 px, the same sizing that updateTexts
		// repeats.
		tempButton.setWidth(30 + width);
		tempButton.setHeight(42);
		tempButton.setTextAlignment( 33 );
		tempButton.setButtonAlignment( 20 );
		tempButton.setTextYBorder( 19 );
		tempButton.setX( 10 );
		// Placed 10 px from the left and 30 px above the bottom of the screen.
		tempButton.setY( Toolkit.getScreenHeight() - 30 );
		
		smBackButton = tempButton;
		
		smMaleCharacterButton = new MenusSimpleButton( ResourceManager.getAnimation( 72 ) );
		collisionBox = topup.getCollisionBox( 1 );
		smMaleCharacterButton.setX( collisionBox.getX() );
		smMaleCharacterButton.setY( collisionBox.getY() );
		
		smFemaleCharacterButton = new MenusSimpleButton( ResourceManager.getAnimation( 71 ) );
		collisionBox = topup.getCollisionBox( 2 );
		smFemaleCharacterButton.setX( collisionBox.getX() );
		smFemaleCharacterButton.setY( collisionBox.getY() );
	}
	
	public static void initializeCharacter()
	{
		// Gender index 0 selects the male clip set in CharacterMesh; texture slot 0 pairs with it,
		// and slot 1 with the female mesh.
		m_characterMaleMesh = new CharacterMesh( 0 );
		
		byte[] dataMeshCharacter = Toolkit.getResourceBytes( ResourceIDs.RID_MESH_CHARACTER_01 );
		byte[] dataBonesMesh = Toolkit.getResourceBytes( ResourceIDs.RID_MESH_CHARACTER_BONES_01 );
		
		m_characterMaleTexture = new DC3DTexture();
		ResourceManager.setTexture( m_characterMaleTexture, 0 );
		
		m_characterMaleMesh.createFromFile(dataMeshCharacter, dataBonesMesh);
		
		m_characterMaleMesh.setTexture( m_characterMaleTexture );
		
		m_characterFemaleMesh = new CharacterMesh( 1 );
		
		dataMeshCharacter = Toolkit.getResourceBytes( ResourceIDs.RID_MESH_CHARACTER_02 );
		dataBonesMesh = Toolkit.getResourceBytes( ResourceIDs.RID_MESH_CHARACTER_BONES_02 );
		
		m_characterFemaleTexture = new DC3DTexture();
		ResourceManager.setTexture( m_characterFemaleTexture, 1 );
		
		m_characterFemaleMesh.createFromFile(dataMeshCharacter, dataBonesMesh);

		m_characterFemaleMesh.setTexture( m_characterFemaleTexture );
		
		// Both meshes start idle, which sets the idle clip and computes an initial pose.
		m_characterMaleMesh.setState( CharacterMesh.STATE_IDLE );
		m_characterFemaleMesh.setState( CharacterMesh.STATE_IDLE );
	}
	
	public static int logicUpdate( int timeElapsedInMS )
	{
		int ret;
		
		// All three buttons are updated every frame before any result is checked.
		int resEventBackBtn = smBackButton.update( timeElapsedInMS );
		int resEventMaleBtn = smMaleCharacterButton.update( timeElapsedInMS );
		int resEventFemaleBtn = smFemaleCharacterButton.update( timeElapsedInMS );
		
		// Handle Menu Buttons
		if (resEventBackBtn == EVENT_BACK || DCMinigolf3D.isBackButtonPressed() ) 
		{
			
			// Back, from the on-screen button or the platform back key, takes priority over a
			// simultaneous character press, and male is checked before female.
			ret = EVENT_BACK;
		}
		else if( resEventMaleBtn == EVENT_CHARACTER_SELECTED )
		{
			m_selectedCharacterIndex = 0;
			ret = EVENT_CHARACTER_SELECTED;
		}
		else if( resEventFemaleBtn == EVENT_CHARACTER_SELECTED )
		{
			m_selectedCharacterIndex = 1;
			ret = EVENT_CHARACTER_SELECTED;
		}
		else
		{
			ret = NO_EVENT;
		}

		return ret;
	}
	

	public static void updateTexts()
	{
		// Does nothing until init has created the button; otherwise it re-reads text 161 and
		// resizes the button to fit it.
		if ( smBackButton != null)
		{
			int backButtonTextWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth( Toolkit.getText( 161 ));
			
			smBackButton.setText( Toolkit.getText( 161 ) );
			smBackButton.setWidth( backButtonTextWidth + 30);
		}
	}
	
	public static void reset()
	{	
		m_selectedCharacterIndex = -1;
		
		// Requires initializeCharacter to have run, because both meshes are dereferenced.
		m_characterMaleMesh.setState( CharacterMesh.STATE_IDLE );
		m_characterFemaleMesh.setState( CharacterMesh.STATE_IDLE );
	}
	


	
	/**
	 * Only the 2D menu is drawn here; the character meshes are not.
	 */
	public static void doDraw(GraphicsGL g) {//draw dialog 
		// The background is drawn ignoring aspect ratio across the screen, and aspect ratio is
		// restored for the title and buttons.
		g.setIgnoreAspectRatio( true );
		
		//
		// background
		//
		
		ResourceManager.getAnimation( 63 ).draw( g, 0, 0 );
		
		g.setIgnoreAspectRatio( false );
		
		//
		// title
		//
		
		DCMinigolf3D.smFontScorecardHeadline.drawString( g, Toolkit.getText( 18 ), mTitleX, mTitleY, 17 );
		

		smMaleCharacterButton.draw( g, true );
		smFemaleCharacterButton.draw( g, true );
		
		//
		// back button
		//

		smBackButton.draw( g, true );
	}
	
	public static void pointerEventOccurred(int type, int x, int y) 
	{
		// Every button receives every pointer event.
		smBackButton.pointerEvent( type, x, y );
		smMaleCharacterButton.pointerEvent( type, x, y );
		smFemaleCharacterButton.pointerEvent( type, x, y );
	}



	public static CharacterMesh getCharacter(int id) 
	{
		// Any id other than 0 returns the female mesh; both meshes are null before
		// initializeCharacter runs.
		return id == 0 ? m_characterMaleMesh : m_characterFemaleMesh;
	}
	
	public static int getSelectedCharacter()
	{
		// Returns -1 after init or reset until a character button fires.
		return m_selectedCharacterIndex;
	}

}
