package pl.calmetix.zwierzaki;

/**
 * Screen that runs a level.
 */
public final class LevelBuilder extends Screen2
{
    protected static int state;
    protected static int debugFlag = -1;
    private boolean bridgeDone;
    private boolean bottomBlocked;
    protected int frameCounter;
    private int halfWidth;
    private int homeY;
    private int centerX;
    private int altX;
    private Sprite[] cellsBuffer;
    protected int characterCount;
    private PhysicsWorld world;
    private MovingObject player;
    private Sprite cursorCell;
    private Sprite spareCell;
    private Sprite focusCell;
    private int[][] cellWeights;
    private int[][] cellCosts;
    SlimeBlob[] enemies;
    protected Sprite[] sprites;
    protected Sprite backgroundAnim;
    protected Sprite hoverCell;
    protected int[] historyCounts;
    protected boolean[] flags;
    protected int count;
    private boolean leftward = false;
    private int currentHeroIndex = 0;
    private int nextMove = -1;
    private int lastIndex = -1;
    protected int cursorY = 0;
    private int frame;
    private Scene menu;
    protected Sprite crashAnim;
    private Sprite[] frameImages;
    private Sprite[] colCells;
    private Sprite[] boxImages;
    private Sprite[] itemCells;
    private Sprite[] cornerSprites;
    protected Sprite[] charImages;
    private Sprite heartImage;
    private Sprite arrowImage;
    private Sprite arrowImageB;
    protected Sprite arrowSprite;
    private Sprite menuSprite;
    private Sprite arrowLeftImage;
    private Sprite arrowRightImage;
    protected final int lineHeight;
    private final int screenWidth;
    private int[][] minimapLayers;
    private int[] bannerPixels;
    private int[] minimapPixels;
    private Sprite bufferA;
    private Sprite bufferB;
    private Sprite bufferC;
    private final int bottomOffset;
    private int stepCount;

    protected final void focusCamera()
    {
        lastIndex = -1;
        // The scene test reduces to "not shown, or shown at step 10"; in any other case this
        // method only resets lastIndex.
        if (!Scene.shown || Scene.shown && Scene.step == 10)
        {
            Controls.reset();
            centerOn(player.position.x, player.position.y);
            debugFlag = state;
            if (PhysicsWorld.bodyCount > 0)
            {
                leftward = false;
                prepareEnemies();
                currentHeroIndex = 0;
                // The height threshold never drops below 40: homeY 100 with bottomOffset 80 gives
                // 40, not 20. enemies must hold at least bodyCount entries here, since both index
                // 0 and bodyCount - 1 are read. The second test keeps the first enemy within half
                // a screen width of centerX.
                if (!bridgeDone && enemies[PhysicsWorld.bodyCount - 1].position.y < Math.max(homeY - bottomOffset, 40) && Math.abs(enemies[0].position.x - centerX) < screenWidth >> 1)
                {
                    leftward = false;
                    scrollCamera(3, centerX, enemies[currentHeroIndex].position.y, 12);
                    // Once the last enemy is past homeY, focus goes straight to it and nextMove is
                    // cleared to -1 instead of picking a hero.
                    if (enemies[PhysicsWorld.bodyCount - 1].position.y > homeY)
                    {
                        currentHeroIndex = PhysicsWorld.bodyCount - 1;
                        nextMove = -1;
                    }
                    else
                    {
                        pickHero(leftward);
                    }
                }
                else
                {
                    leftward = true;
                    setLeftward(true);
                    scrollCamera(3, enemies[currentHeroIndex].position.x, enemies[currentHeroIndex].position.y, 12);
                    // Past halfWidth the first enemy hands focus to the last enemy, as in the
                    // branch above.
                    if (enemies[0].position.x > halfWidth)
                    {
                        currentHeroIndex = PhysicsWorld.bodyCount - 1;
                        nextMove = -1;
                    }
                    else
                    {
                        pickHero(leftward);
                    }
                }
            }
            else if (altX < centerX)
            {
                glideCamera(3, (float) altX, (float) homeY, 12);
            }
            else
            {
                glideCamera(3, (float) centerX, (float) homeY, 12);
            }
        }
    }

    protected final void releaseSprites()
    {
        int i = 0;
        if (sprites != null)
        {
            for (int index = 0; index < sprites.length; index++)
            {
                sprites[index] = null;
            }
        }
        sprites = null;
        if (cellsBuffer != null)
        {
            for (; i < cellsBuffer.length; i++)
            {
                cellsBuffer[i] = null;
            }
        }
        cellsBuffer = null;
        cursorCell = null;
    }

    public final void dispose()
    {
        int i = 0;
        // This also drops sprites, cellsBuffer and cursorCell before the remaining images.
        releaseSprites();
        // frameImages sets the loop bound, so colCells, boxImages and itemCells must be at least
        // as long.
        for (int index = 0; index < frameImages.length; index++)
        {
            frameImages[index] = null;
            colCells[index] = null;
            boxImages[index] = null;
            itemCells[index] = null;
        }
        frameImages = null;
        boxImages = null;
        minimapPixels = null;
        for (int index = 0; index < minimapLayers.length; index++)
        {
            minimapLayers[index] = null;
        }
        minimapLayers = null;
        bannerPixels = null;
        minimapPixels = null;
        bufferA = null;
        bufferB = null;
        bufferC = null;
        crashAnim = null;
        clearObjects();
        Effect.images = null;
        Actor.primaryImages = null;
        Actor.secondaryImages = null;
        SlimeBlob.primaryImages = null;
        SlimeBlob.secondaryImages = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        arrowImageB = null;
        arrowImage = null;
        heartImage = null;
        arrowSprite = null;
        menuSprite = null;
        focusCell = null;
        spareCell = null;
        if (cellWeights != null)
        {
            for (int index = 0; index < cellWeights.length; index++)
            {
                cellWeights[index] = null;
            }
        }
        cellWeights = null;
        if (cellCosts != null)
        {
            for (; i < cellCosts.length; i++)
            {
                cellCosts[i] = null;
            }
        }
        cellCosts = null;
        releaseHeroImages(true);
        charImages = null;
        cornerSprites = null;
        // world must still be set here; the physics world is cleared after all images are dropped.
        world.clear();
        menu = null;
    }

    public final void restartLevel()
    {
        LevelState.restarting = true;
        Scene.close();
        clearObjects();
        setMode(0, -1);
        // stepCount grows by one on every restart.
        stepCount++;
        player = null;
        // Only the entries are dropped; the charImages array itself is kept.
        for (int i = 0; i < charImages.length; i++)
        {
            charImages[i] = null;
        }
        world.clear();
        // reload images only when none are still held
        if (sprites == null && cursorCell == null && cellsBuffer == null)
        {
            loadImages(false);
        }
        // The level restarts with the menu and frame values this screen already holds.
        startScene(menu, frame);
    }

    @Override
    public final void toggle()
    {
        // Each call reverses the previous one, so two calls in a row restore the old state.
        if (Scene.enabled)
        {
            Scene.disable();
        }
        else
        {
            Scene.enable();
        }
    }
}
