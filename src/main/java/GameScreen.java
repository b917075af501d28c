/*
 * Runs a five-slot selection menu scene whose state lives in static fields of GameScreen2.
 * handleState is called with 0 to set the scene up, 1 once per frame to update it, 2 to draw into
 * the back buffer and 3 to drop the cell array and cursor. The update step is a state machine on
 * GameScreen2.subState: slot picking (0), restoring flagged slots one at a time (1), revealing
 * slots whose target stars reached three (2), a stage-complete prompt (3), a bonus offer (4) and
 * an exit confirmation (5). Choices are stored in selectedCell or confirmAction before a dialog
 * closes, and are acted on once DialogManager reports the dialog done.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen 
{		
	/**
	 * Clears the graphics object translation.
	 */
	public static void resetTranslate( )
	{
		// Graphics.translate adds to the current offset, so applying the negated current
		// translation brings the origin back to (0,0).
		int x = -GameScreen2.backBuffer.getTranslateX();
		int y = -GameScreen2.backBuffer.getTranslateY();
		GameScreen2.backBuffer.translate( x, y );
	}

	/**
	 * Restores the graphics object translation.
	 */
	public static void restoreTranslate( )
	{
		// The reset is needed first because translate is relative; without it the stored offset
		// would be added on top of whatever translation is already set.
		resetTranslate( );
		int x = GameScreen2.translateX;
		int y = GameScreen2.translateY;
		GameScreen2.backBuffer.translate( x, y );
	}
	
	/**
	 * Advances the cursor animation and hides the cursor once the animation has finished.
	 */
	public static void updateCursor( )
	{
		// cursorIndex of -1 means no cursor animation is running; the null check covers the time
		// after handleState(3) has dropped the cursor.
		if ( GameScreen2.cursor != null && GameScreen2.cursorIndex >= 0 )
		{
			GameScreen2.cursor.tick( GameScreen2.frameDelta );
			if ( GameScreen2.cursor.isAnimFinished( ) )
			{
				// Clearing cursorIndex also makes drawMenu stop drawing the cursor for that slot
				// and fall back to its plain button.
				GameScreen2.cursorIndex = -1;
				GameScreen2.cursor.setAnim( -1, 1 );
			}
		}
	}
	
	/**
	 * Handles the menu scene: 0 initializes, 1 updates, 2 draws, 3 releases.
	 * @param state state id.
	 */
	public static void handleState( int state )
	{
		switch ( state )
		{
			case 0:
			{
				DialogManager.dismissDialog( );
				
				GameScreen2.needsRedraw = false;
				GameScreen2.menuStep = 1;
				GameScreen2.sceneMode = 1;
				LevelManager.restoreLayer( 8 );
				GameScreen2.inputLocked = false;

				GameScreen2.cellIds = new int[ 5 ];
				GameScreen2.cursor = new Cursor( GameScreen2.sprites[ 60 ], 0, 0 );
				GameScreen2.cursor.setAnim( -1, 1 );
				GameScreen2.cursorIndex = -1;
				GameScreen2.slotState = new int[ 5 ];

				GameScreen2.cellIds[ 0 ] = 1;
				GameScreen2.cellIds[ 1 ] = 2;
				GameScreen2.cellIds[ 2 ] = 3;
				GameScreen2.cellIds[ 3 ] = 4;
				GameScreen2.selectedCell = -1;
				// Slot buttons use the even cell ids 22 to 30; the draw step puts each slot's icon
				// in the odd cell just after its button, for example 27 for slot 2.
				GameScreen2.cellIds[ 0 ] = 22;
				GameScreen2.cellIds[ 1 ] = 24;
				GameScreen2.cellIds[ 2 ] = 26;
				GameScreen2.cellIds[ 3 ] = 28;
				GameScreen2.cellIds[ 4 ] = 30;
				
				// Clamps the remembered slot into 0..4 and no higher than the current stage's
				// stageStars entry; any value outside that range is replaced by that entry.
				if ( GameScreen2.selectedIndex < 0 || GameScreen2.selectedIndex >= 5 || GameScreen2.selectedIndex > GameScreen2.stageStars[ GameScreen2.currentStage ] ) 
				{
					GameScreen2.selectedIndex = GameScreen2.stageStars[ GameScreen2.currentStage ];
				}
				// The starting sub-state is picked in priority order: a pending star reveal, then
				// slots still flagged for restoring, then a pending bonus, and otherwise plain
				// slot picking.
				GameScreen2.readyIndex = findReadyIndex( );
				if ( GameScreen2.readyIndex >= 0 )
				{
					GameScreen2.readyTimer = 150;
					GameScreen2.subState = 2;
				}
				else if ( GameScreen2.hasPendingLevels( GameScreen2.currentStage ) )
				{
					GameScreen2.stageDone = false;
					GameScreen2.subState = 1;
					GameScreen2.stageTimer = 0;
					GameScreen2.bonusPending = false;
				}
				else if ( GameScreen2.bonusPending )
				{
					GameScreen2.subState = 4;
				}
				else
				{
					GameScreen2.subState = 0;
				}
				
				try
				{
					// Only the low byte of the last key code is compared. Any exception from the
					// asset flush or the queued command is swallowed so that setup still counts as
					// finished.
					if ( GameCore.isStoreReady( ) && ( GameScreen2.keyCodeLast & 0x000000ff ) != 4 )
					{
						Assets.flushAssets( );
					}
					GameScreen2.queueCommand( 4, 1 );
				}
				catch ( Exception e )
				{

				}
				break;
			}
			case 1:
			{
				if ( GameScreen2.soundOn && !GameCore.isStoreReady( ) )
				{
					GameScreen2.queueCommand( 4, 1 );
				}
		
		
				int state2 = GameScreen2.subState;
				
				switch ( state2 )
				{
					// level selection
					case 0:
					// The cursor animation keeps advancing even while a dialog is open.
					updateCursor( );
					if ( !DialogManager.isActive( ) )
					{
						// A back press records cell 6 so that the dialog-done branch below changes
						// to scene 7.
						if ( GameScreen2.backPressed )
						{
							GameScreen2.selectedCell = 6;
							DialogManager.closeDialog( );
							GameScreen2.queueCommand( 9, 1 );
							break;
						}
						GameScreen2.selectedCell = -1;
						GameScreen2.selectedIndex = -1;
						boolean pointerOn = GameScreen2.isPointerActive( ) || GameScreen2.isPointerHeld( );
						// Cells 6 and 7 of group 8 are tried first; the slot icons are hit-tested
						// only when this returns -1.
						int index = MapCells.findFreeCell( 8, 6, 7 );
						if ( index != -1 && GameScreen2.isPointerHeld( ) )
						{
							GameScreen2.inputLocked = false;
						}
						else if ( GameScreen2.subState == 4 )
						{
							index = MapCells.findFreeCell( 8, 11, 12 );
						}
						else if ( pointerOn && index == -1 )
						{
							int iconIndex;
							index = -1;
							// Takes the first slot whose region is hit; selectedIndex keeps the
							// slot position, while index becomes its cell id.
							for ( iconIndex = 0 ; iconIndex < GameScreen2.cellIds.length ; iconIndex++ )
							{
								if ( MapCells.isRegionHit( 8, GameScreen2.cellIds[ iconIndex ] ) )
								{
									index = iconIndex;
									break;
								}
							}
							GameScreen2.selectedIndex = index;
							if ( GameScreen2.selectedIndex >= 0 )
							{
								index = GameScreen2.cellIds[ GameScreen2.selectedIndex ];
								// While input is locked, taps on slots are ignored, and a held
								// pointer only clears the lock.
								if ( GameScreen2.inputLocked )
								{
									index = -1;
									GameScreen2.selectedIndex = -1;
									if ( GameScreen2.isPointerHeld( ) )
									{
										GameScreen2.inputLocked = false;
									}
								}
								else if ( MenuController.isUnlocked( GameScreen2.selectedIndex ) && GameScreen2.isPointerHeld( ) )
								{
									GameScreen2.inputLocked = false;
								}
								else if ( GameScreen2.isPointerHeld( ) )
								{
									GameScreen2.queueCommand( 16, 1 );
									GameScreen2.inputLocked = true;
									GameScreen2.cursorIndex = iconIndex;
									GameScreen2.cursor.setAnim( 1, 1 );
									int[] centerCoords = LevelManager.getCenterOf( 8, GameScreen2.cellIds[ iconIndex ], false );
									GameScreen2.cursor.x = centerCoords[ 0 ];
									GameScreen2.cursor.y = centerCoords[ 1 ];
								}
							}
							else if ( GameScreen2.isPointerHeld( ) )
							{
								GameScreen2.inputLocked = false;
							}
						}
						if ( index != -1 )
						{
							GameScreen2.selectedCell = index;
							if ( GameScreen2.isPointerHeld( ) )
							{
								DialogManager.closeDialog( );
								if ( GameScreen2.selectedIndex >= 0 && index == GameScreen2.cellIds[ GameScreen2.selectedIndex ] && !MenuController.isUnlocked( GameScreen2.selectedIndex ) )
								{
									break;
								}
								GameScreen2.queueCommand( 9, 1 );
							}
						}
						break;
					}
					// A dialog is active, so the choice recorded in selectedCell is applied only
					// once the dialog reports it is done.
					DialogManager.updateDialog( );
					if ( DialogManager.isDialogDone( ) )
					{
						if ( GameScreen2.bonusPending )
						{
							if ( GameScreen2.selectedCell == 11 )
							{
								GameLoop.changeScene( 7, false, false );
								GameScreen2.bonusPending = false;
								break;
							}
							if ( GameScreen2.selectedCell == 12 )
							{
								GameScreen2.bonusPending = false;
							}
							break;
						}
						if ( GameScreen2.selectedCell == 6 )
						{
							GameLoop.changeScene( 7, false, false );
							break;
						}
						if ( GameScreen2.selectedCell == 7 )
						{
							GameScreen2.subState = 5;
						}
						else
						{
							if ( GameScreen2.selectedIndex < 0 || !MenuController.isUnlocked( GameScreen2.selectedIndex ) )
							{
								break;
							}
							int levelSelected = GameScreen2.selectedIndex;
							// actionTypes and actionValues are indexed by stage and then slot. A
							// value below 1 does nothing; type 1 sets the menu selection, type 2
							// switches to scene 10 with sound 15, and type 3 switches to scene 11.
							int actionType = GameScreen2.actionTypes[ GameScreen2.currentStage ][ levelSelected ];
							GameScreen2.actionValue = GameScreen2.actionValues[ GameScreen2.currentStage ][ levelSelected ];
							if ( GameScreen2.actionValue >= 1 )
							{
								switch ( actionType )
								{
									case 1:
										MenuController.setSelection( GameScreen2.currentStage, GameScreen2.actionValue );
										break;
									case 2:
										GameScreen2.sfxId = 15;
										GameLoop.changeScene( 10, true, true );
										break;
									case 3:
									{
										GameLoop.changeScene( 11, true, true );
										break;
									}
								}
							}
						}
						// Cleared after every action except the early breaks, so the next dialog
						// starts with no cell highlighted.
						GameScreen2.selectedCell = -1;
					}
					break ;
					// cleared levels are restored one by one
					case 1:
					if ( !GameScreen2.backPressed )
					{
						// stageDone is set on one frame and acted on the next, so the final
						// restore is drawn before the sub-state changes.
						if ( GameScreen2.stageDone )
						{
							if ( GameScreen2.bonusPending )
							{
								GameScreen2.subState = 4;
								GameScreen2.stageDone = false;
								break;
							}
							GameScreen2.needsRedraw = true;
							GameScreen2.subState = 0;
							GameScreen2.stageDone = false;
							break;
						}
						// Each time the timer passes 300, one flagged slot is restored and 800 is
						// taken off. For example, 310 becomes -490, so the next restore needs just
						// over 790 more. A large frameDelta can restore several slots in one
						// frame.
						GameScreen2.stageTimer += GameScreen2.frameDelta;
						while ( GameScreen2.stageTimer > 300 )
						{
							int iconIndex;
							// Empty loop body: it only advances iconIndex to the first slot still
							// flagged for the current stage.
							for ( iconIndex = 0 ; iconIndex < GameScreen2.stageFlags[ GameScreen2.currentStage ].length && !GameScreen2.stageFlags[ GameScreen2.currentStage ][ iconIndex ] ; iconIndex++ )
							{
							}
							if ( iconIndex >= GameScreen2.stageFlags[ GameScreen2.currentStage ].length )
							{
								GameScreen2.stageDone = true;
								GameScreen2.needsRedraw = true;
								break;
							}
							LevelManager.restoreCell( 8, GameScreen2.cellIds[ iconIndex ] );
							GameScreen2.stageTimer -= 800;
							GameScreen2.stageFlags[ GameScreen2.currentStage ][ iconIndex ] = false;
						}
					}
					break ;
					// newly earned stars are revealed one by one
					case 2:
					if ( GameScreen2.backPressed  )
					{
						GameLoop.changeScene( 7, false, false );
						GameScreen2.queueCommand( 9, 1 );
						break;
					}
					// The timer drops by 100 per 1000 units of frameDelta, so from 150 it falls
					// below 100 after about 500. The integer division means a frameDelta below 10
					// subtracts nothing, for example -900 / 1000 = 0.
					GameScreen2.readyTimer += ( -100 * GameScreen2.frameDelta ) / 1000;
					if ( GameScreen2.readyTimer < 100 )
					{
						GameScreen2.readyTimer = 100;
						// Copying the target stars into starsEarned stops findReadyIndex from
						// returning this slot again.
						GameScreen2.starsEarned[ GameScreen2.currentStage ][ GameScreen2.readyIndex ] = GameScreen2.targetStars[ GameScreen2.currentStage ][ GameScreen2.readyIndex ];
						GameScreen2.needsRedraw = true;
						GameScreen2.readyIndex = findReadyIndex( );
						if ( GameScreen2.readyIndex >= 0 )
						{
							GameScreen2.readyTimer = 150;
							break;
						}
						// If the target stars of the stage sum to 12 or more (for example
						// 3+3+3+3+0), the stage-complete prompt is shown instead of the other
						// sub-states.
						int stageScore = 0;
						for ( int i = 0 ; i < GameScreen2.targetStars[ GameScreen2.currentStage ].length ; i++ )
						{
							stageScore += GameScreen2.targetStars[ GameScreen2.currentStage ][ i ];
						}
						if ( stageScore >= 12 )
						{
							GameScreen2.subState = 3;
							break;
						}
						if ( GameScreen2.hasPendingLevels( GameScreen2.currentStage ) )
						{
							GameScreen2.subState = 1;
							GameScreen2.stageTimer = 0;
							break;
						}
						if ( GameScreen2.bonusPending )
						{
							GameScreen2.subState = 4;
							break;
						}
						GameScreen2.subState = 0;
					}
					break ;
					// stage complete
					case 3:
					// The effect is requested on every frame of this sub-state, including while
					// its dialog is open.
					GameScreen2.playEffect( 8, 10 );
					if ( DialogManager.isActive( ) )
					{
						DialogManager.updateDialog( );
						if ( DialogManager.isDialogDone( ) )
						{
							if ( GameScreen2.hasPendingLevels( GameScreen2.currentStage ) )
							{
								GameScreen2.subState = 1;
								GameScreen2.stageTimer = 0;
							}
							else if ( GameScreen2.bonusPending )
							{
								GameScreen2.subState = 4;
							}
							else
							{
								GameScreen2.subState = 0;
							}

							GameScreen2.selectedCell = -1;
						}
						break;
					}
					if ( GameScreen2.backPressed  )
					{
						GameScreen2.selectedCell = 6;
						DialogManager.closeDialog( );
						GameScreen2.queueCommand( 9, 1 );
						break;
					}
					GameScreen2.selectedCell = -1;
					GameScreen2.selectedIndex = -1;

					// Only cell 8 is hit-tested here, so selectedCell is either 8 or -1 before the
					// dialog is closed.
					GameScreen2.selectedCell = MapCells.findFreeCell( 8, 8, 8 );
					if (  GameScreen2.isPointerHeld( ) )
					{
						DialogManager.closeDialog( );
						GameScreen2.queueCommand( 9, 1 );
					}
					break ;
					// bonus offer
					case 4:
					if ( !DialogManager.isActive( ) )
					{
						if ( GameScreen2.backPressed )
						{
							GameScreen2.selectedCell = 11;
							DialogManager.closeDialog( );
							GameScreen2.queueCommand( 9, 1 );
							break;
						}
						GameScreen2.selectedCell = -1;
						GameScreen2.selectedIndex = -1;
						// Only the two bonus buttons (cells 11 and 12) respond here. A back press
						// is treated as choosing 11, which leaves for scene 7.
						int index = MapCells.findFreeCell( 8, 11, 12 );
						if ( index == -1 )
						{
							break;
						}
						GameScreen2.selectedCell = index;
						if ( GameScreen2.isPointerHeld( ) )
						{
							DialogManager.closeDialog( );
							GameScreen2.queueCommand( 9, 1 );
						}
						break;
					}
					DialogManager.updateDialog( );
					if ( DialogManager.isDialogDone( ) )
					{
						if ( GameScreen2.selectedCell == 11 )
						{
							GameLoop.changeScene( 7, false, false );
							GameScreen2.bonusPending = false;
							break;
						}
						if ( GameScreen2.selectedCell == 12 )
						{
							GameScreen2.subState = 0;
							GameScreen2.bonusPending = false;
						}
					}
					break ;
					// exit confirmation
					case 5:
					if ( !DialogManager.isActive( ) )
					{
						if ( GameScreen2.backPressed )
						{
							GameScreen2.confirmAction = 29;
							DialogManager.closeDialog( );
							GameScreen2.queueCommand( 9, 1 );
							break;
						}
						GameScreen2.confirmAction = -1;
						// confirmAction becomes 29, 30 or -1. A back press preselects 29, which
						// exits to scene 5 with nextScene 0, while 30 returns to slot picking.
						GameScreen2.confirmAction = MapCells.findFreeCell( 7, 29, 30 );
						if ( GameScreen2.confirmAction != -1 && GameScreen2.isPointerHeld( ) )
						{
							GameScreen2.queueCommand( 9, 1 );
							DialogManager.closeDialog( );
						}
						break;
					}
					DialogManager.updateDialog( );
					if ( DialogManager.isDialogDone( ) )
					{
						DialogManager.dismissDialog( );
						switch ( GameScreen2.confirmAction )
						{
							case 29:
							GameScreen2.nextScene = 0;
							GameLoop.changeScene( 5, false, true );
							Assets.flushAssets( );
							break ;
							case 30:
							GameScreen2.subState = 0;
							break ;
						}
						// Reset after handling so that a later dialog completion cannot replay the
						// same choice.
						GameScreen2.confirmAction = -1;
					}
					break ;
				}
		
				// Any sub-state can request a redraw; the flag is consumed here, so
				// updateOptions(0) runs once per request.
				if ( GameScreen2.needsRedraw )
				{
					GameScreen2.needsRedraw = false;
					OptionsMenu.updateOptions( 0 );
				}
				return;
			}
			case 2:
			{
				// getCellRect fills coords as left, top, right, bottom. Widths add 150 past the
				// right edge, for example left 10 and right 90 give a width of 230.
				final int[] coords = new int[ 4 ];
				GameScreen2.backBuffer.setColor( 0xffffff );
				GameScreen2.fillRect( GameScreen2.backBuffer, 0, 0, Screen.width, Screen.height );
				
				// MIDP setColor ignores the high byte, so the leading ff has no effect.
				GameScreen2.backBuffer.setColor( 0xff50c4f5 );
				LevelManager.getCellRect( coords, 8, 14 );
				GameScreen2.fillRect( GameScreen2.backBuffer, coords[ 0 ], coords[ 1 ], coords[ 2 ] - coords[ 0 ] + 150, coords[ 3 ] - coords[ 1 ] );

				LevelManager.getCellRect( coords, 8, 13 );
				GameScreen2.fillRect( GameScreen2.backBuffer, coords[ 0 ], coords[ 1 ], coords[ 2 ] - coords[ 0 ] + 150, coords[ 3 ] - coords[ 1 ] );
				
				GameScreen2.backBuffer.setColor( 0xff130a4d );
				LevelManager.getCellRect( coords, 8, 15 );
				GameScreen2.fillRect( GameScreen2.backBuffer, coords[ 0 ], coords[ 1 ], coords[ 2 ] - coords[ 0 ] + 150, coords[ 3 ] - coords[ 1 ] );

				
				MapCells.showCell( 8, 16 );
				
				GameScreen2.drawText( GameScreen2.backBuffer, MenuController.getLabelText( GameScreen2.currentStage ), 8, 13 );
				
				MapCells.showCell( 8, 17 + GameScreen2.currentStage );
				
				for ( int i = 0 ; i < 5 ; i++ )
				{
					GameScreen2.drawButton( GameScreen2.backBuffer, 8, GameScreen2.cellIds[ i ], DialogManager.getButtonState( GameScreen2.selectedCell == GameScreen2.cellIds[ i ] ) );
					
					int cellId = 22 + ( i << 1 ) + 1;
					
					int actionType = GameScreen2.actionTypes[ GameScreen2.currentStage ][ i ];
					int actionValue = GameScreen2.actionValues[ GameScreen2.currentStage ][ i ];

					GameScreen2.drawIcon( GameScreen2.backBuffer, Assets.getIcon( actionType, actionValue ), 8, cellId );
					
					// During sub-state 1, an unlocked slot whose flag is still set is drawn as
					// locked (cell 62 + i) until its restore runs.
					boolean unlockedLevel = MenuController.isUnlocked( i ) && ( GameScreen2.subState != 1 || !GameScreen2.stageFlags[ GameScreen2.currentStage ][ i ] );

					if ( !unlockedLevel )
					{
						MapCells.showCell( 8, i + 62 );
					}
					else
					{
						
						for ( int star = 0 ; star < 3 ; star++ )
						{
							if ( star < GameScreen2.starCounts[ GameScreen2.currentStage ][ i ] )
							{
								// Each slot uses six star cells starting at 32 + 6i: filled stars
								// at +0..2 and empty stars at +3..5. For example, slot 1 star 2 is
								// cell 40 when filled and 43 when empty.
								MapCells.showCell( 8, ( i << 1 ) * 3 + ( star + 32 ) );
							}
							else
							{
								MapCells.showCell( 8, ( i << 1 ) * 3 + ( star + 35 ) );
							}
						}
						// A badge (cell 70, 71 or 72 for action values 11, 12 or 13) is shown on
						// stages other than 4 when slotState is not -1 and the slot either has
						// three target and three earned stars or is the one being revealed.
						if ( GameScreen2.currentStage != 4 )
						{
							int actionCheck = actionValue;
							int levelCheck = i;
							if ( GameScreen2.slotState[ levelCheck ] != -1 )
							{
								boolean completed = GameScreen2.targetStars[ GameScreen2.currentStage ][ levelCheck ] >= 3;
								boolean ready = GameScreen2.readyIndex == levelCheck;
								if ( ( completed && GameScreen2.starsEarned[ GameScreen2.currentStage ][ levelCheck ] >= 3 ) || ready )
								{
									if ( actionCheck == 1 + 10 )
									{
										MapCells.showCell( 8, 70 );
									}
									if ( actionCheck == 2 + 10 )
									{
										MapCells.showCell( 8, 71 );
									}
									if ( actionCheck == 3 + 10 )
									{
										MapCells.showCell( 8, 72 );
									}
								}
							}
						
						}
					}
				}

				// The back button is hidden while slots are being restored.
				if ( GameScreen2.subState != 1 )
				{
					GameScreen2.drawButton( GameScreen2.backBuffer, 8, 6, DialogManager.getButtonState( GameScreen2.selectedCell == 6 ) );
				}

				if ( GameScreen2.bonusPending )
				{
					GameScreen2.drawButton( GameScreen2.backBuffer, 8, 11, DialogManager.getButtonState( GameScreen2.selectedCell == 11 ) );
					GameScreen2.drawButton( GameScreen2.backBuffer, 8, 12, DialogManager.getButtonState( GameScreen2.selectedCell == 12 ) );
				}
				return ;
			}
			case 3:
			// Dropping these lets updateCursor and drawMenu see a null cursor after the scene is
			// released.
			GameScreen2.cellIds = null;
			GameScreen2.cursor = null;
		return;
		}
	}


	/**
	 * Sums every stage's per-slot star counts; empty rows add nothing.
	 */
	public static int totalStars( )
	{
		int total = 0;
		for ( int i = 0 ; i < GameScreen2.starCounts.length ; i++ )
		{
			for ( int j = 0 ; j < GameScreen2.starCounts[ i ].length ; j++ )
			{
				total += GameScreen2.starCounts[ i ][ j ];
			}
		}
		return total;
	}

	public static void drawLives( )
	{
		// Draws one icon per life in cells 7, 8 and up; a count of zero or less draws nothing.
		int lives = ( GameScreen2.selectionMode == 1 ? GameScreen2.countA : GameScreen2.countB );
		for ( int i = 0 ; i < lives ; i++ )
		{
			GameScreen2.drawIcon( GameScreen2.backBuffer, 5, i + 7 );
		}
	}

	public static boolean isUnlocked( int level )
	{
		// A stageStars entry of -1 or lower marks the slot as locked; an index outside the array
		// throws.
		if ( GameScreen2.stageStars[ level ] >= 0 )
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the first slot of the current stage with at least three target stars but fewer than
	 * three earned, or -1. Sub-state 2 calls it again after each reveal.
	 */
	private static int findReadyIndex( )
	{
		for ( int i = 0 ; i < 5 ; i++ )
		{
			if ( GameScreen2.targetStars[ GameScreen2.currentStage ][ i ] >= 3 && GameScreen2.starsEarned[ GameScreen2.currentStage ][ i ] < 3 )
			{
				return i;
			}
		}
		return -1;
	}

	public static void drawMenu( Graphics g )
	{
		for ( int i = 0 ; i < 5 ; i++ )
		{
			// In selection mode 1, the selected slot is drawn as locked even when it is unlocked.
			boolean unlocked = isUnlocked( i ) && ( GameScreen2.selectionMode != 1 || i != GameScreen2.selectedSlot );

			if ( unlocked )
			{
				GameScreen2.drawButton( g, 5, GameScreen2.slotTiles[ i ], true );
			}
			else
			{
				GameScreen2.drawButton( g, 5, GameScreen2.slotTiles[ i ], false );
			
				if ( i > 0 )
				{
					// Slot 0 gets no overlay; slot i uses button tile 52 + i - 1, for example 52
					// for slot 1.
					if ( i == GameScreen2.cursorIndex && GameScreen2.cursor != null )
					{
						GameScreen2.cursor.drawCursor( );
					}
					else if ( GameScreen2.currentStage == i )
					{
						// Drawing the current stage's slot sets slot timer 13's second value to
						// 110 between prepareSlot and refreshSlot, and also sets inputLocked as a
						// side effect of drawing.
						GameScreen2.prepareSlot( 13 );
						GameScreen2.slotTimers[ 13 ][ 1 ] = 110;
						GameScreen2.drawButton( g, 5, 52 + i - 1, false );
						GameScreen2.refreshSlot( );
						GameScreen2.inputLocked = true;
					}
					else
					{
						GameScreen2.drawButton( g, 5, 52 + i - 1, false );
					}
				}
			}
		}
	}

	public static int getStageId( int stageIndex )
	{
		// Index 0 and any index outside 1..4 return -1.
		int id = -1;
		switch ( stageIndex )
		{
			case 0:
			id = -1;
			break ;
			case 1:
			id = 7;
			break ;
			case 2:
			id = 8;
			break ;
			case 3:
			id = 12;
			break ;
			case 4:
			id = 17;
			break ;
		}
		return id;
	}

	public static void resetView( )
	{
		// Clears the live translation first, then zeroes the stored offsets, so a later
		// restoreTranslate applies no offset.
		resetTranslate( );
		GameScreen2.followCursor = false;
		GameScreen2.posX = 0;
		GameScreen2.translateX = 0;
		GameScreen2.translateY = 0;
	}
}
