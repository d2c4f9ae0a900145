package app.wordgame;

import scene.SceneNode;
import scene.TextNode;
import scene.Vector2;

/**
 * элемент иерархии scene, обеспечивающий анимацию слайдинга для чужого TextNode 
 */
public class SlideAction extends SceneNode{

    private TextNode target;
    private Vector2 from, to;
    private double delay, elapsed;
    private Runnable onFinish;
    private double duration;
    private boolean finished;
    
    public SlideAction(TextNode target,Vector2 from, Vector2 to, double delay,
            Runnable onFinish) {
        super();
        this.target = target;
        this.from = from;
        this.to = to;
        this.onFinish = onFinish;
        this.delay = delay;
        // With a distance of 1000 (the world's width), the slide lasts 1 in dt units. If from
        // equals to, it finishes on the first frame with positive dt.
        duration = Vector2.distance(to, from) * 0.001;
    }
    
    /**
     * слайдит указанный view из одной позиции layout в другую  
     * @param dt время кадра
     */
    @Override
    public void update(double dt){
    	super.update(dt);
    	
    	if(finished){
    		return;
    	}
    	// Time left over when the delay runs out is dropped, not added to elapsed.
    	if(delay > 0){
    		delay -= dt;
    		return;
    	}
        elapsed += dt;
        double t = elapsed / duration;
        t = Math.min(1, t);
        
        // At t = 0.5 the target has covered about 71% of the path.
        double easing = Math.sin(0.5 * Math.PI * t); // sine ease-out
        
        if(t < 1){
            Vector2 position = new Vector2(
                    this.from.x + (this.to.x - this.from.x) * easing,
                    this.from.y + (this.to.y - this.from.y) * easing);
            target.setPosition(position);
        }else{
        	// Snaps exactly to `to`. onFinish runs once and must not be null.
        	target.setPosition(to);
        	target.update(dt);
            onFinish.run();
            finished = true;
        }
    }
    
}
