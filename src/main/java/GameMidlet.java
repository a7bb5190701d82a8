/*
 * Runs the game as a MIDlet and switches the display between a GameCanvas and a one-field
 * high-score form. The constructor creates the display and canvas, and startApp shows the canvas.
 * pauseApp and the form's save command both steer the game by writing GameCanvas's static fields
 * (screenState, score, lastSelected) and changing the canvas's commands. showHighScoreForm must
 * run before a "Sichern" command arrives, because commandAction reads nameField.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet  implements CommandListener {
    public Display display;
    public GameCanvas canvas;
    public Form highScoreForm;
    public TextField nameField;
    
    public GameMidlet() {
        try{
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
        }catch(Exception e){ throw new RuntimeException(e.toString()); }
    }
    
    

    /**
     * Builds a new form on every call and shows it before its field and command are added, so any
     * earlier form and its text are dropped.
     */
    public void showHighScoreForm(){
        highScoreForm = new Form("High Score");
        display.setCurrent(highScoreForm);
        nameField =  new TextField("", "", 4, TextField.EMAILADDR);
        highScoreForm.append(nameField);
        highScoreForm.addCommand(new Command("Sichern",Command.OK, 0));
        highScoreForm.setCommandListener(this);
        
    }
    public void startApp() {
       
        try{
            
            display.setCurrent(canvas);
            
        }catch(Exception e){}
    }
    
    public void pauseApp() {
        
        
        // Only pauses that arrive in screen state 11 do anything. The canvas is moved to state 2,
        // with the pause command swapped for select and the menu cursor and selection reset to
        // zero.
        if  (GameCanvas.screenState == 11)  {
            
            canvas.removeCommand(GameCanvas.pauseCommand);
            canvas.addCommand(GameCanvas.selectCommand);
            canvas.fromPause = 1;
            GameCanvas.screenState  = 2;
            canvas.menuCursorY = 0;
            canvas.menuSelection = 0;
            canvas.repaint();
            canvas.serviceRepaints(); // force immediate update
        }
    
    }
    
    public void commandAction(Command c, Displayable d){
    // Matches on the label alone, so any command labelled "Sichern" triggers the save, whatever
    // Displayable it came from.
    if(c.getLabel().equals("Sichern")){
            
            // A slot of -1 skips the save. The game still moves to state 5 with the reloaded
            // table, so an unplaced score just shows the existing list.
            GameCanvas.lastSelected = canvas.findScoreSlot(GameCanvas.score);
            if((GameCanvas.lastSelected ) != -1 ){
                canvas.saveScore((GameCanvas.lastSelected ), nameField.getString(), GameCanvas.score); 
            }
            
           
            GameCanvas.screenState = 5; 
            canvas.loadHighScores();
            display.setCurrent(canvas);
            canvas.addCommand(GameCanvas.menuCommand);
            
        }
    }
    
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
       
        }
    
    public void quitApp() {
        try{
            
            destroyApp(true);
            notifyDestroyed();
        }catch(Exception e){}
    }
}
