import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet
{
    // Called by AMS
    public void startApp()
    {
        // Builds the game screen only in state 0, so resuming after a pause does not restart it.
        if (GameApp.getState() == 0)
        {
            try
            {
                GameApp.changeScreen(new GameScreen());
            }
            catch (Exception e) {}
        }
        GameApp.setState(1);
    }
    
    public void pauseApp()
    {
        GameApp.setState(2);
    }
    
    public void destroyApp(boolean unconditional)
    {
        GameApp.setState(0);
    }
    
    public Joymaster()
    {
        GameApp.init(this);
    }
}
