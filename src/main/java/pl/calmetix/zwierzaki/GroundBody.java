/*
 * A fixed body for the ground: a single vertex at the given point with one axis pointing up
 * (0,-1). It also holds swing parameters (radii, angle step, frames per turn) that reset and
 * setSpeed keep in step with each other.
 */
package pl.calmetix.zwierzaki;

public final class GroundBody extends FixedBody {
	/**
	 * The starting point, fixed at construction; position is set to the same vertex.
	 */
	final public float centerX, centerY;
	
	public int radiusX= 50;
	public int frame;
	public int radiusY= 10;
	public float angleStep= 0.31415927F;
	/**
	 * 2π / (π/10) gives exactly 20 frames per turn for this step. reset recomputes it the same way.
	 */
	public int framesPerTurn= (int)(6.2831855F/this.angleStep);

	public GroundBody(final int x, final int y) {
		super();
		this.vertices= new Vector2[1];
		this.axes= new Vector2[1];
		this.vertices[0]= new Vector2(x, y);
		this.axes[0]= new Vector2(0, -1);
		this.position.set(vertices[0]);
		// Screen coordinates are the world position multiplied by worldScale.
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
	 * Restores the step and recomputes framesPerTurn from it, but sets radiusY to 15 rather than
	 * the field's initial 10.
	 */
	public final void reset(final int radiusX){
		this.radiusX= radiusX; 
		this.radiusY= 15;
		this.angleStep= 0.31415927F;
		// The int cast truncates, so a step of 0.3 gives 20.94 and therefore 20 frames.
		this.framesPerTurn= (int)(6.2831855F/this.angleStep);
	}
	
	/**
	 * Sets the step of the ground's swing per frame in an earthquake; framesPerTurn follows it as in
	 * reset.
	 */
	public final void setSpeed(final float step){
		this.angleStep= step;
		// A zero step makes the float division infinite, and the cast then gives
		// Integer.MAX_VALUE.
		this.framesPerTurn= (int)(6.2831855F/this.angleStep);
	}
}
