/*
 * Runs the game as a MIDlet: the constructor builds the screen, the first startApp shows it and
 * runs it on a new thread, and later lifecycle calls pause or resume it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SnowBros extends MIDlet
{
    private static GameScreen gameView;
    private static boolean firstStart = true;
	private static Thread gameThread;
    

    public SnowBros()
    {
        gameView = new GameScreen(this);
    }

    public void startApp()
    {
        // startApp can run again after pauseApp, so only the first call starts the thread; later
        // calls resume the same screen.
        if (firstStart) 
        {
            gameThread = new Thread(gameView);
            
            Display.getDisplay(this).setCurrent(gameView);
            gameThread.start();
            firstStart = false;
        } 
        else 
        {
            gameView.resume();
        }
    }

    public void pauseApp()
    {
    	gameView.pause();
    }

	public void destroyApp(boolean unconditional)
	{
	}

}
