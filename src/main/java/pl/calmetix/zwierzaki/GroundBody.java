package pl.calmetix.zwierzaki;

public final class GroundBody extends FixedBody {
	final public float centerX, centerY;
	
	public int strength= 50;
	public int segmentLimit;
	public int phaseLimit= 10;
	public float angleStep= 0.31415927F;
	/**
	 * 2π / (π/10) gives exactly 20 segments for this step. reset recomputes it the same way.
	 */
	public int segmentCount= (int)(6.2831855F/this.angleStep);

	public GroundBody(final int x, final int y) {
		super();
		this.vertices= new Vector2[1];
		this.axes= new Vector2[1];
		this.vertices[0]= new Vector2(x, y);
		this.axes[0]= new Vector2(0, -1);
		this.position.set(vertices[0]);
		this.screenX= worldScale*this.position.x;
		this.screenY= worldScale*this.position.y;
		this.vertexCount= 0; // not a polygon
		this.centerX= x;
		this.centerY= y;
	}
	
	@Override
	public final void draw(final Graphics g){
	}
	
	/**
	 * Restores the step and recomputes segmentCount from it, but sets phaseLimit to 15 rather than
	 * the field's initial 10.
	 */
	public final void reset(final int newstrength){
		this.strength= newstrength; 
		this.phaseLimit= 15;
		this.angleStep= 0.31415927F;
		this.segmentCount= (int)(6.2831855F/this.angleStep);
	}
	
	/**
	 * Sets the step of the ground's swing per frame in an earthquake; segmentCount follows it as in
	 * reset.
	 */
	public final void setSpeed(final float step){
		this.angleStep= step;
		this.segmentCount= (int)(6.2831855F/this.angleStep);
	}
}
