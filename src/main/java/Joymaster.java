/*
 * The MIDlet entry point maps the platform's start, pause and destroy callbacks onto GameApp's
 * state, and it starts the first screen only when the app is in the finished state.
 */
import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet
{
    // Called by AMS
    public void startApp()
    {
        if (GameApp.getState() == GameApp.STATE_FINISHED)
        {
            try
            {
                GameApp.changeScreen(new GameScreen());
            }
            catch (Exception e) {}
        }
        GameApp.setState(GameApp.STATE_RUNNING);
    }
    
    public void pauseApp()
    {
        GameApp.setState(GameApp.STATE_HIDDEN);
    }
    
    public void destroyApp(boolean unconditional)
    {
        GameApp.setState(GameApp.STATE_FINISHED);
    }
    
    public Joymaster()
    {
        GameApp.init(this);
    }
}
