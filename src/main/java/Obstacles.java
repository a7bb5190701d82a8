/*
 * Models a pickup placed at a 20-pixel column and a pixel row. update tests a fixed player hitbox
 * against the pickup's 12×12 box in screen coordinates and marks it collected. render either draws
 * the pickup or, once it is collected, awards its reward and floats a label upward. The column
 * decides the kind: 114 is a special pickup, 31 in game mode 2 grants a life, and any other column
 * is a plain prize.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Obstacles {
    public boolean collected;
    public int x,y;
    public int collectAnimTime = 0;

    public Obstacles(int xi, int pixelY){
        //xi is a column index, 20 pixels wide
        x=   xi * 20   ;
        y = pixelY;
        
        
    }
    public void update(){
        
        if  ( !collected ) {  
            // Insets the player's box by 5 pixels and makes it 23×46.
            Hitbox playerHitbox = new Hitbox(Player2.baseX+5, Player2.playerY+5,23, 46);

            Hitbox pickupHitbox = new Hitbox(GameCanvas.scrollX +x,GameCanvas.playerY +y,12,12 );

            if (
                    playerHitbox.intersects(pickupHitbox) 

                    ) {
                collected = true;

            }
        }        
    }
    public void render(Graphics g){
        // Draws only while the screen x lies strictly between -13 and 180. Because rewards are
        // granted below, a pickup collected off-screen is not credited until it scrolls back into
        // view.
        if  (GameCanvas.scrollX+x > -13 && GameCanvas.scrollX+x < 180 ){
            
            if (!collected) {
                // Dividing by 20 recovers the column, so x = 2280 gives column 114.
                if(x/20 == 114)  {
                                        
                    g.drawImage(Background.magicImage, GameCanvas.scrollX +x,GameCanvas.playerY+y,20);
                    
                }
                else if(GameCanvas.gameMode == 2 && x/20 == 31 )  {
                                        
                    g.drawImage(Player2.lifeImage, GameCanvas.scrollX +x,GameCanvas.playerY+y,20);
                    
                }
                else  {
                    
                    
                    g.drawImage(Player2.prizeImage, GameCanvas.scrollX +x,GameCanvas.playerY+y,20);

                   
                }
            } 
            else {
               // collectAnimTime starts at 0 and gains 3 per render, so this branch runs only on
               // the first render after collection. The next value is already 3, which is not
               // below 2.
               if (collectAnimTime< 2) {
                   
                if(x/20 == 114)  {
                    
                    GameCanvas.score += 200;
                    
                }
                else if(GameCanvas.gameMode == 2 && x/20 == 31 )  {
                                
                    Player2.lives++;
                }
                else  {
                    
                    
                    GameCanvas.score += 10;
                   
                }
                   
               }
               collectAnimTime+=3;
               // Times 3, 6, … 27 pass this test, so the label is drawn on nine renders, rising 3
               // pixels each time.
               if (collectAnimTime < 30) {
                   g.setColor(0xFFFFFF);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL));
                    String msg = "10";
                    if(GameCanvas.gameMode == 2 && x/20 == 31 )   
                        msg = "Life";
                         
                    if(x/20 == 114)      //Magic Juice special pickup
                                  
                    
                        g.drawString("Zaubertrank eingesammelt.", GameCanvas.scrollX +x-20,GameCanvas.playerY+y-collectAnimTime,20);
                    else
                        g.drawString(msg, GameCanvas.scrollX +x,GameCanvas.playerY+y-collectAnimTime,20);
                   
               }
               
                
            }
            
        
        
            
        }
    }
    
}
