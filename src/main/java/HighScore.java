/*
 * A high-score table row holding a name, a score and a time, stored as a UTF name and two ints.
 * Rows are ordered so a higher score ranks first and, for equal scores, a larger time ranks first.
 * showHighScores loads the five rows from record store 0 and inserts a new result if it ranks. It
 * asks for a name through menu screen 3, saves the rows, and can show the table on menu screen 1.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HighScore extends SavableRecord
{
    public String name;
    public int score, time;
    
    public final String getColumn(int j)
    {
        switch (j)
        {
            // Column 0 is the name cut to four characters, 1 is the score and 2 is the time; null
            // past the last column ends the caller's column loop.
            case 0: return (name.length() > 4) ? name.substring(0, 4) : name;
            case 1: return Integer.toString(score);
            case 2: return String.valueOf(time);
        }
        return null;
    }
    
    public final int compare(Object other)
    {
        final HighScore t = (HighScore) other;
        // A negative result means this row ranks above other. Scores 50 against 40 give 40 - 50 =
        // -10. Equal scores with times 7 against 3 give 3 - 7 = -4, so the larger time ranks
        // first.
        if (score == t.score) return t.time - time;
        return t.score - score;
    }
    
    public final void readFrom(DataInputStream ds) throws IOException
    {
        name = ds.readUTF();
        score = ds.readInt();
        time = ds.readInt();
    }
    
    public final void writeTo(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(name);
        dos.writeInt(score);
        dos.writeInt(time);
    }
    
    private static String defaultName = "";
    /**
     * Five default rows; loadAll overwrites their fields in place when the store's marker is true.
     */
    public static HighScore[] entries = {
        new HighScore("Joy", 0, 1),
        new HighScore("Joy", 0, 1),
        new HighScore("Joy", 0, 1),
        new HighScore("Joy", 0, 1),
        new HighScore("Joy", 0, 1)
    };
    
    static public void showHighScores(int score, int minutes, boolean showAll)
            throws Exception
    {
        while (true)
        {
            HighScore newObj = null;
            HighScore.loadAll(0, HighScore.entries);
            // Saving straight after loading writes the boolean marker and the five rows back as
            // they were loaded.
            HighScore.saveAll(0, HighScore.entries);
            // A zero score with a zero time counts as no new result.
            if (score != 0 || minutes != 0)
            {
                newObj = new HighScore("", score, minutes);
                // -1 means the result ranks below all five rows and is dropped; otherwise it sits
                // in the table with an empty name until the prompt fills it.
                if (HighScore.insertSorted(HighScore.entries, newObj) == -1)
                    newObj = null;
                else
                {
                    final MenuScreen m3 = ScreenFactory.getScreen(3, null);
                    // A string argument sets an item's text: item 2 shows the score and item 4 is
                    // prefilled, then read back with null after confirmation.
                    m3.getItemText(2, Integer.toString(score));
                    m3.getItemText(4,  defaultName);
                    m3.wasConfirmed();
                    newObj.name = m3.getItemText(4, null);
                    // An empty name is stored as one space, and a name longer than four characters
                    // is cut to four, matching getColumn.
                    if (newObj.name.length() == 0) newObj.name = " ";
                    else if (newObj.name.length() > 4) newObj.name =
                        newObj.name.substring(0, 4);
                    HighScore.saveAll(0, HighScore.entries);
                }
            }
            // With showAll false the table is not displayed, though any new result has already
            // been saved.
            if (!showAll) break;
            
            MenuScreen m1 = ScreenFactory.getScreen(1, null);
            m1.getItemText(0, GameScreen.strings[0]);
            // Labels start at item 6, and the row that is the new result, if any, is drawn in the
            // focused color.
            m1.assignLabels(6, HighScore.entries, newObj);
            m1.setText("", GameScreen.strings[4]);
            m1.wasConfirmed();
            break;
        }
    }
    
    private HighScore(String name, int score, int time)
    {
        this.name = name;
        this.score = score;
        this.time = time;
    }
}
