/**
 * Holds an axis-aligned rectangle and tests it for overlap with another. intersects adds the same
 * scrollX and playerY offsets to both sides of each comparison, so the test is a strict overlap of
 * the raw rectangles, and edges that only touch do not count.
 */
public class Hitbox {
    public int x, y, width, height;
    public GameCanvas game;
    
    public Hitbox(int xi,int yi,int wi,int hi, GameCanvas parent){
        width = wi;
        height = hi; 
        x = xi;
        y = yi;
        game = parent;
        
    }
    public Hitbox(int xi,int yi,int wi,int hi){
        width = wi;
        height = hi; 
        x = xi;
        y = yi;
        
        
    }
    
    public boolean intersects(Hitbox checkHB){
        
        if (        checkHB.x + GameCanvas.scrollX	 + checkHB.width	> x+GameCanvas.scrollX	&&
                    checkHB.y + GameCanvas.playerY	 + checkHB.height	> y+GameCanvas.playerY	&&
                    checkHB.x + GameCanvas.scrollX	    < x+GameCanvas.scrollX	+width &&
                    checkHB.y + GameCanvas.playerY	    < y+GameCanvas.playerY	+height
                )
                {
            return true;
            
        }        
        return false;
    }
}
