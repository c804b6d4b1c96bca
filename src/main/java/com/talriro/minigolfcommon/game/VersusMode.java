/*
 * Tracks a hot-seat match with one PlayerState per player, the index of the player now shooting
 * and a turn counter. startGame must run first so that mPlayerPlaying is -1. Each nextTurn then
 * charges a hit to the current shooter and passes play round-robin to the next player not yet
 * done, until allPlayersDone is true.
 */
package com.talriro.minigolfcommon.game;

public class VersusMode
{
   private int mNumberOfPlayers;
   public PlayerState[] mPlayers;
   public int mPlayerPlaying;
   public int mCurrentTurn;

   public VersusMode( int numberOfPlayers )
   {
      mNumberOfPlayers = numberOfPlayers;

      mPlayers = new PlayerState[ mNumberOfPlayers ];

      for ( int i=0; i < mNumberOfPlayers; i++ )
         mPlayers[ i ] = new PlayerState();
   }

   public boolean allPlayersDone()
   {
      boolean result = true;

      for ( int i=0; i < mNumberOfPlayers; i++ )
      {
         if ( !mPlayers[ i ].isDone )
         {
            result = false;
            break;
         }
      }
      return result;
   }

   /**
    * Before turns begin (mPlayerPlaying -1) the opening shot is the first player's.
    */
   public PlayerState getPlayer( int player )
   {
      return mPlayers[ Math.max( player, 0 ) ];
   }

   /**
    * Returns false and changes nothing once every player is done; otherwise the search loop always
    * ends, since some player is not done. Example with three players, mPlayerPlaying 2 and player
    * 0 done: player 2 gets a hit, the index wraps to 0, is skipped, and stops at 1.
    */
   public boolean nextTurn()
   {
      boolean result = false;

      if ( !allPlayersDone() )
      {
         getPlayer( mPlayerPlaying ).mNumberOfHits++;

         while( true )
         {
            mPlayerPlaying++;

            if ( mPlayerPlaying == mNumberOfPlayers )
               mPlayerPlaying = 0;

            if ( !mPlayers[ mPlayerPlaying ].isDone )
               break;
         }
         result = true;
      }
      return result;
   }

   public void setPlayer( int index, int character, int playerType )
   {
      mPlayers[ index ].mPlayerCharacter = character;
      mPlayers[ index ].mPlayerType = playerType;
   }

   public void startGame()
   {
      mCurrentTurn = 0;
      mPlayerPlaying = -1;
   }
}
