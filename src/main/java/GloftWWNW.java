/*
 * MIDlet entry point: startApp creates the engine and a helper thread once, then resumes the
 * engine on every start, and pauseApp forwards to GameScreen2.pause. The helper thread waits on
 * its own monitor and calls Assets.release each time it wakes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftWWNW extends MIDlet implements Runnable
{
	private static GameScreen2 engine = null;
	
	public static GloftWWNW instance = null;
	
	public static Thread thread;
	
	public GloftWWNW( )
	{
		instance = this;
	}
	
	public final void startApp( )
	{
		if ( engine == null )
		{
			thread = new Thread( this );
			thread.start( );
			engine = new GameScreen2( instance, Display.getDisplay( instance ) );
			engine.init( );
		}
		engine.resume( );
	}
	
	protected final void pauseApp( )
	{
		GameScreen2.pause( );
	}
	
	public final void destroyApp( boolean unconditional )
	{
		if ( engine != null )
		{
			GameScreen2.exitCode = -1;
			engine = null;
		}
	}
	
	public final void run( )
	{
		// wait gives up the monitor, and the loop runs only while the current thread is still the
		// stored one.
		synchronized ( thread )
		{
			while ( Thread.currentThread( ) == thread )
			{
				try
				{
					thread.wait( );
					if ( thread != null )
					{
						Assets.release( );
					}
				}
				catch ( InterruptedException e )
				{
				}
			}
		}
	}
}
