/*
 * Plays MIDI tracks bundled as resources through the Mobile Media API, keeping one static Player
 * shared by all instances. Each playTrack call replaces that Player. The VolumeControl methods are
 * fixed stubs that ignore their arguments.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements VolumeControl {
    
    public GameCanvas game;

    public void setMute(boolean bln) {
        
    }

    public boolean isMuted() {
       return false;
    }

    /**
     * Ignores the requested level and always reports 1.
     */
    public int setLevel(int i) {
        return 1;
    }

    public int getLevel() {
        return 19;
    }
    
    /**
     * Null until the first playTrack call. Calling stopMusic before then fails inside its try
     * block, and only a message is printed.
     */
    public static Player player;
    
    public MusicPlayer(GameCanvas game){
        this.game = game;
        initialize();
    }
    
    public void initialize(){
        
    }
    
   
    
    public void playLostLifeMusic(){
        
        playTrack("/Audio/lostLife.mid",1);
        
    }
    
    
    public void stopMusic(){
            try{
                player.deallocate();
                
                }catch(Exception e){ System.out.println("ScrewU");};
    }
    
    public void playTitleMusic(){
        playTrack("/Audio/Title.mid",-1);
    }
    public void playIntroMusic(){
        playTrack("/Audio/Intro.mid",-1);
    }
    
    /**
     * A looplevel of -1 repeats the track indefinitely, and 1 plays it once. Any failure, such as
     * a missing resource, is printed rather than thrown, which can leave player null or pointing
     * at an unstarted player.
     */
    public void playTrack(String filename,int looplevel){
    System.out.println("playing ");
    
        try{
            player = Manager.createPlayer(
                    getClass().getResourceAsStream(filename),
            "audio/midi");
            if (player.getState() != Player.REALIZED) {
                player.realize();
            }
            player.setLoopCount(looplevel);
            player.prefetch();
            player.start();
            
            
         }catch(Exception e){ System.out.println(">**>:"+e); }
    
    }
    
}
