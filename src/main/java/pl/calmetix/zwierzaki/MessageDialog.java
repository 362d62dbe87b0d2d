/*
 * Centred dialog that shows a message in a scrolling text area, optionally flanked by tiled frame
 * sprites (static or an animated strip), plus a button row that shows one label at a time with
 * arrows for cycling. setMessage draws the text and a striped backdrop once into an off-screen
 * buffer, which is redrawn only when the scroll position changes. draw blits that buffer, then
 * adds the border, sprites, button and scroll bar. Keys and touches change the selected button,
 * start a 12 px-per-frame scroll animation that draw advances, or report to the listener and to
 * AnimalAttackGame.instance.
 */
package pl.calmetix.zwierzaki;

public final class MessageDialog extends Component
{
  public String[] labels;
  private int buttonY;
  private Image background;
  private final int edgeWidth;
  private ScrollText text;
  private Image[] buttonImages;
  private int[] buttonWidths;
  public int selectedButton;
  private int arrowY;
  private int leftArrowX;
  private int rightArrowX;
  private Image buttonEdgeImage;
  private Image frameImage;
  private int frameWidth;
  private int frameHeight;
  private Listener listener;
  private Image cornerImage;
  private int textTop;
  private int scrollY;
  private final int stripeHeight;
  /**
   * This field is static, so the scroll animation state is shared by every dialog: 0 is idle, 1
   * scrolls up and 2 scrolls down.
   */
  private static int animState;
  private int animSteps;
  private int textViewHeight;
  private boolean scrollable;
  private boolean animated;
  private int frameTick;
  private int frameOffset;
  private int frameCount;
  private Graphics bufferCanvas;
  private int maxHeight;

  public MessageDialog(int width, int height, String str, String[] labels, Image frameImage, BitmapFont font) {
    animated = false;
    this.width = width;
    // The shift binds more loosely than the subtraction, so this is (screenWidth - width)/2, which
    // centres the dialog.
    offsetX = GameLoop.screenWidth - width >> 1;
    // maxHeight keeps the requested maximum height; setMessage may shrink height below it to fit
    // short text.
    this.maxHeight = height;
    this.height = height;
    this.frameImage = frameImage;
    Image stripe = ImageUtils.loadImage("buttonStripe");
    buttonEdgeImage = ImageUtils.loadImage("buttonEdge");
    edgeWidth = buttonEdgeImage.bitmap.getWidth();
    stripeHeight = stripe.bitmap.getHeight();
    if (labels != null) {
      this.labels = labels;
      buttonImages = new Image[labels.length];
      buttonWidths = new int[labels.length];
      for (int i = 0; i < labels.length; i++) {
        buttonImages[i] = ImageUtils.renderTextStrip(labels[i], stripe, font);
        // Each button is its rendered label plus a stripe edge on both sides.
        buttonWidths[i] = (buttonImages[i].bitmap.getWidth() + edgeWidth * 2);
      }
    }
    listener = null;
    // background is always null at this point, so the buffer is created at the initial size, and
    // later height changes in setMessage reuse it.
    if (background == null) {
      background = Image.create(width, height);
    }
    if (background != null) {
      bufferCanvas = background.getGraphics();
    }
    if (str.length() > 0) {
      setMessage(str, frameImage);
    }
    cornerImage = ImageUtils.loadImage("framecorner");
  }

  /**
   * Repaints the buffer with alternating colours on even and odd rows at the current size, then
   * optionally draws the text clipped to its view area. onKey passes false so that draw can render
   * the text live while scrolling.
   */
  private void drawBackground(boolean drawText)
  {
    bufferCanvas.setColor(8798059);
    int i = 0;
    while (i < height) {
      bufferCanvas.drawLine(0, i, width, i);

      i += 2;
    }
    bufferCanvas.setColor(6114646);
    i = 1;
    while (i < height) {
      bufferCanvas.drawLine(0, i, width, i);

      i += 2;
    }
    if (drawText) {
      bufferCanvas.setClip(3, textTop, width - 6, textViewHeight);
      text.drawAt(bufferCanvas);
    }
  }

  /**
   * Places the arrows 6 px outside the selected button, treating it as at least 100 px wide. With
   * width 240 and an 80 px button, left is 120 - 50 - 6 = 64 and right is 100 - 50 + 120 + 6 =
   * 176.
   */
  private void layoutButtons() {
    if ((buttonImages == null) || (buttonImages.length <= 0)) {
      return;
    }
    int bw = buttonWidths[selectedButton];
    bw = Math.max(bw, 100);
    leftArrowX = ((width >> 1) - (bw >> 1) - 6);
    rightArrowX = (bw - (bw >> 1) + (width >> 1) + 6);
  }

  /**
   * Drops the image and text references; it is synchronized, so it cannot run in the middle of
   * draw or setMessage.
   */
  public final synchronized void release() {
    text.release();
    frameImage = null;
    if (buttonImages != null) {
      for (int i = 0; i < buttonImages.length; i++) {
        buttonImages[i] = null;
      }
    }
    text = null;
    background = null;
    cornerImage = null;
    buttonEdgeImage = null;
    bufferCanvas = null;
  }

  public final synchronized void setMessage(String str, Image frameImage) {
    animated = false;
    int oldHeight = height;
    int oldWidth = width;
    scrollY = 0;
    this.frameImage = frameImage;

    if (frameImage != null) {
      frameWidth = frameImage.bitmap.getWidth();
      frameHeight = frameImage.bitmap.getHeight();
      // The text width leaves 16 px margins plus one frame column on each side.
      text = new ScrollText(str, width - 32 - (frameWidth << 1));
      text.offsetX = (frameWidth + 16);
    }
    else {
      frameWidth = 0;
      frameHeight = 0;
      text = new ScrollText(str, width - 32);
      text.offsetX = 16;
    }
    // 34 px of the maximum height is padding, and a button stripe takes more.
    textViewHeight = (maxHeight - 32 - 2);
    text.offsetY = 10;
    if ((buttonImages != null) && (buttonImages.length > 0)) {
      textViewHeight -= stripeHeight;
    }
    scrollable = false;
    // Short text shrinks the box to fit; only longer text keeps full height and enables scrolling.
    // With maxHeight 200 and no buttons, textViewHeight is 166, and 100 px of text gives height 134.
    if (text.height < textViewHeight) {
      height = (maxHeight - (textViewHeight - text.height));
      textViewHeight = text.height;
    } else if (text.height > textViewHeight) {
      height = maxHeight;
      scrollable = true;
    }
    // When the text exactly fills the view, neither branch above runs, so height keeps its
    // previous value. A frame then raises height to at least the sprite height plus 5.
    height = (frameImage == null ? height : Math.max(frameHeight + 5, height));
    offsetY = (GameLoop.screenHeight - this.height >> 1);
    textTop = text.offsetY;
    buttonY = (height - 16 - stripeHeight);

    if ((buttonImages != null) && (buttonImages.length > 1)) {
      // The shift binds after the subtraction, so the arrow is centred vertically in the stripe.
      arrowY = (buttonY + (stripeHeight - AnimalAttackGame.arrowHeight >> 1));
      layoutButtons();
    }
    text.viewHeight = textViewHeight;

    // Clearing over the larger of the old and new sizes hides anything left in the reused buffer
    // from a bigger previous message.
    int h = Math.max(height, oldHeight);
    int w = Math.max(width, oldWidth);
    bufferCanvas.setColor(8798059);
    int i = 0;
    while (i < h) {
      bufferCanvas.drawLine(0, i, w, i);

      i += 2;
    }
    bufferCanvas.setColor(6114646);
    i = 1;
    while (i < h) {
      bufferCanvas.drawLine(0, i, w, i);

      i += 2;
    }
    bufferCanvas.setClip(3, textTop, width - 6, textViewHeight);
    text.drawAt(bufferCanvas);
  }

  /**
   * Lays out with a blank image one frame wide, so the side columns get frameWidth, then swaps in
   * the full strip. frameCount is how many frames of that width fit across the strip. The width
   * parameter hides the dialog's width field.
   */
  public final synchronized void setAnimatedMessage(String str, Image image, int width) {
    frameWidth = width;
    frameImage = Image.create(frameWidth, image.bitmap.getHeight());
    setMessage(str, frameImage);
    animated = true;
    frameTick = 0;
    frameOffset = 0;
    frameCount = (image.bitmap.getWidth() / width);
    frameImage = image;
  }

  /**
   * Scroll animation moves 12 px per frame for at most 5 frames. It stops early at the top (0) or
   * bottom (textViewHeight - text.height), then unblocks input and puts the text back into the buffer.
   */
  @Override public final synchronized void draw(Graphics g) {
    switch (animState)
    {
    case 1:
      scrollY += 12;
      animSteps -= 1;
      if (scrollY >= 0) {
        scrollY = 0;
        animSteps = 0;
      }
      if (animSteps == 0) {
        animState = 0;
        GameLoop.inputBlocked = false;
        text.scrollY = scrollY;
        drawBackground(true);
      }
      text.scrollY = scrollY;
      break;
    case 2:
      scrollY -= 12;
      animSteps -= 1;
      if (scrollY <= -text.height + textViewHeight) {
        scrollY = (-text.height + textViewHeight);
        animSteps = 0;
      }
      if (animSteps == 0) {
        animState = 0;
        GameLoop.inputBlocked = false;
        text.scrollY = scrollY;
        drawBackground(true);
      }
      text.scrollY = scrollY;
    }

    g.setClip(8, 8, width - 16, height - 16);
    g.setColor(6710886);
    // While scrolling, the buffer holds no text, so the text is drawn live at the current scrollY;
    // otherwise the buffer already contains it.
    if ((animState == 2) || (animState == 1)) {
      if (background == null) {
        g.fillRect(0, 0, width, height);
      }
      else {
        g.drawImage(background, 0, 0, 0);
      }
      g.setClip(3, textTop, width - 6, textViewHeight);
      text.drawAt(g);
    } else if (background == null) {
      g.fillRect(0, 0, width, height);
    }
    else {
      g.drawImage(background, 0, 0, 0);
    }

    g.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
    ImageUtils.drawFrame(g, 0, 0, width, height, cornerImage);
    if (frameImage != null)
    {
      // Sprites tile down to the middle of the button stripe. With buttonY 150, stripeHeight 30
      // and frameHeight 40, (150 + 15)/40 gives 4 tiles, and there is never fewer than 1.
      int totalSpriteTiles = Math.max(1, (buttonY + (stripeHeight >> 1)) / frameHeight);
      int col;
      if (animated)
      {
        // The strip advances one frame on every second draw, and each tile starts i frames further
        // on, so neighbouring tiles show different frames.
        frameTick += 1;
        if (frameTick % 2 == 0) {
          frameOffset = ((frameOffset + 1) % frameCount);
        }
        for (int i = 0; i < totalSpriteTiles; i++)
        {
          col = (frameOffset + i) % frameCount;
          // The transform alternates from tile to tile and is swapped for the right column, so the
          // two sides mirror each other.
          g.drawRegion(frameImage, frameWidth * col, 0, frameWidth, frameHeight, i % 2 == 0 ? 0 : 2, 8, frameHeight * i + 8, 20);
          col = (frameOffset + i) % frameCount;
          g.drawRegion(frameImage, frameWidth * col, 0, frameWidth, frameHeight, i % 2 == 0 ? 2 : 0, width - 8, frameHeight * i + 8, 24);
        }
      }
      else
      {
        for (int i = 0; i < totalSpriteTiles; i++) {
          g.drawRegion(frameImage, 0, 0, frameWidth, frameHeight, i % 2 == 0 ? 0 : 2, 8, frameHeight * i + 8, 20);
          g.drawRegion(frameImage, 0, 0, frameWidth, frameHeight, i % 2 == 0 ? 2 : 0, width - 8, frameHeight * i + 8, 24);
        }
      }
    }
    if ((buttonImages != null) && (buttonImages.length > 0))
    {
      // Draws relative to the centre of the button row: the label is centred, the left edge sits
      // at minus half the button width, and the mirrored edge ends at plus half.
      g.translate(width >> 1, buttonY);
      g.drawImage(buttonImages[selectedButton], 0, 0, 17);
      g.drawImage(buttonEdgeImage, -(buttonWidths[selectedButton] >> 1), 0, 0);
      g.drawRegion(buttonEdgeImage, 0, 0, edgeWidth, stripeHeight, 2, (buttonWidths[selectedButton] >> 1) - edgeWidth, 0, 0);
      g.translate(-(width >> 1), -buttonY);
      if (buttonImages.length > 1)
      {
        g.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth, AnimalAttackGame.arrowHeight, 0, leftArrowX - AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase], arrowY, 24);
        g.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth, AnimalAttackGame.arrowHeight, 2, rightArrowX + AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase], arrowY, 20);
      }
    }

    if (scrollable) {
      ImageUtils.drawScrollBar(g, AnimalAttackGame.wideScrollBars, width - 6, 19, textViewHeight, text.height, scrollY);
    }

    // The arrows' bounce only advances while they are visible.
    if ((buttonImages != null) && (buttonImages.length > 1))
      AnimalAttackGame.tickBounce();
  }

  public final synchronized void setImage(Image frameImage)
  {
    this.frameImage = frameImage;
    if (frameImage != null) {
      frameWidth = frameImage.bitmap.getWidth();
      frameHeight = frameImage.bitmap.getHeight();
    }
  }

  public final void setListener(Listener listener) {
    this.listener = listener;
    AnimalAttackGame.softKeys.setZone(AnimalAttackGame.softButtonWidth, AnimalAttackGame.softButtonHeight);
  }

  /**
   * The text handles the touch first, so its scroll position is copied back before the type is
   * examined. This method always returns false.
   */
  @Override public final boolean onTouch(int type, int x, int y) {
    text.onTouch(type, x, y);
    scrollY = text.scrollY;
    int buttonRight;
    switch (type) {
    case -3:
      if (listener != null) {
        if (AnimalAttackGame.softKeys.isInLeftZone(x, y)) {
          listener.onBack();
        }
        else if (AnimalAttackGame.softKeys.isInRightZone(x, y)) {
          listener.onRightSoftKey();
        }
      }

      break;
    case -1:
      // Redraws the buffer only when a drag has moved the text.
      if (GameLoop.dragMoved) {
        drawBackground(true);
      }

      break;
    case 0:
      if ((buttonImages != null) && (buttonImages.length > 0)) {
        int buttonWidth = buttonWidths[selectedButton];
        int buttonLeft = offsetX + (width - buttonWidth >> 1);
        buttonRight = buttonLeft + buttonWidth;
        // Accepts taps from half a stripe above to half a stripe below the button, in screen
        // coordinates via offsetX and offsetY. A tap left of the button selects the previous one,
        // right of it the next one, and on it acts as select.
        if ((y >= buttonY + offsetY - (stripeHeight >> 1)) && (y <= offsetY + buttonY + stripeHeight + (stripeHeight >> 1)))
          if (x < buttonLeft) {
            onKey(-3, -3);
          }
          else if (x > buttonRight)
            onKey(-4, -4);
          else
            onKey(-5, -5);
      }
      break;
    }
    return false;
  }

  /**
   * Every key, handled here or not, is afterwards passed to
   * AnimalAttackGame.instance.handleSoftKey.
   */
  @Override public final synchronized void onKey(int keyCode, int gameAction) {
    switch (keyCode) {
    case -3:
      // Selection wraps at both ends, and the arrows are re-placed for the new button's width.
      if ((buttonImages != null) && (buttonImages.length > 1)) {
        selectedButton -= 1;
        if (selectedButton < 0) {
          selectedButton = (buttonImages.length - 1);
        }
        layoutButtons();
      }
      break;
    case -4:
      if ((buttonImages != null) && (buttonImages.length > 1)) {
        selectedButton += 1;
        if (selectedButton > buttonImages.length - 1) {
          selectedButton = 0;
        }
        layoutButtons();
      }
      break;
    case -1:
      // Starts an upward scroll of up to 5 steps, blocking input and removing the text from the
      // buffer until draw finishes. From -30 it takes three steps, and the last one is clamped to
      // 0.
      if ((scrollable) && (scrollY < 0)) {
        animState = 1;
        animSteps = 5;
        GameLoop.inputBlocked = true;
        drawBackground(false);
      }

      break;
    case -2:
      // Lowest scroll position is textViewHeight - text.height.
      if ((scrollable) && (scrollY > -text.height + textViewHeight)) {
        // With text.height 300 and textViewHeight 166, a press at -130 moves to -142, which clamps
        // to -134 and ends the animation at once.
        animState = 2;
        animSteps = 5;
        GameLoop.inputBlocked = true;
        drawBackground(false);
      }

      break;
    case -6:
      if (listener != null)
        listener.onBack();
      break;
    case -7:
      if (listener != null) {
        listener.onRightSoftKey();
      }
    }

    // the select key reports the chosen button, offset from Integer.MIN_VALUE
    if (keyCode == -5)
      AnimalAttackGame.instance.handleSoftKey(Integer.MIN_VALUE + selectedButton);
    else
      AnimalAttackGame.instance.handleSoftKey(keyCode);
  }
}
