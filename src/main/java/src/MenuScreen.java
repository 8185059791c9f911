/*
 * Draws and drives the menu screens as a small state machine in which the int state chooses what
 * is shown: a list of string-id buttons, a timed logo, scrolling text, the achievement list or the
 * bonus shop. setState installs a state's item array and lays its buttons out. paint draws the
 * current state each frame, moves the timed logo states forward and records where the soft keys
 * were drawn. The key and pointer handlers move the selection and call activateItem, which maps
 * the chosen item id to a new state or to GameState and GameCanvas actions. Touch hit tests rely
 * on the layout and soft key areas from the latest setState and paint.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

  /**
   * Each array holds string ids for GameState.getString. The same values are passed to
   * activateItem as the item's action id, so a value both labels a button and picks what it does.
   */
  private final int[] menuMain = {15,12,9,53,7};
  private final int[] menuOptions = {18,6,55};
  private final int[] menuSecondary = {10,54,56};
  private final int[] menuConfirm = {24,11};
  private final int[] menuLevels = {0,1};
  private final int[] menuSound = {20,19};
  /**
   * Width of the fast-forward soft key image. It serves as the side margin for scrolling text and
   * is also subtracted from the screen height to keep the bottom soft key row clear.
   */
  private int cmdWidth=0; 

  /**
   * Current menu state. setState is the only place it changes, and paint, the input handlers and
   * activateItem all branch on it.
   */
  private int state=0;
  /**
   * Index into bonusImages for the shop in state 13, from 0 to 3. Bonus 0 costs 10000 gems and the
   * others cost 5000.
   */
  private int selectedBonus=0;
  private int selectedItem=0;
  /**
   * Buttons of the current state, or null when the state draws something else. Null sends paint
   * and the touch handlers to the state-specific branches.
   */
  private int[] items;
  /**
   * Distance in pixels from the top of one button to the top of the next, which is the gap plus
   * itemHeight, as computed in setState.
   */
  private int itemSpacing=0;
  private int itemStartY=0;
  private int itemHeight=0;
  private int titleHeight=0;
  /**
   * Vertical offset of the achievement list. It is clamped in paint to a range that runs from a
   * negative bound up to the title height.
   */
  private int scrollY=0;

  /**
   * Time of the last press. pointerReleased compares it with the release time to tell a short tap
   * from a swipe.
   */
  private long lastTouchTime=0;
  private boolean dragging=false;
  /**
   * tapStarted marks a swipe that began on the bonus shop, and dragging marks a drag that began on
   * the achievement list. pointerDragged uses them to decide what a movement does.
   */
  private boolean tapStarted=false;
  private int pressX, pressY;
  /**
   * Hit rectangles {x1, y1, x2, y2} for the left and right soft keys, rebuilt by each paint. A
   * slot is null when no key is drawn there.
   */
  private int[][] softKeyBounds = new int[2][4];

  /**
   * Time each logo screen is shown, counted in the same units as the tick passed to paint.
   */
  private int animDuration=2500;
  private int animTime=0;
  private boolean firstRun=true;
  private boolean scrollingUp=false; private boolean scrollingDown=false;
  /**
   * Prompt text for the confirmation states 7, 14 and 15. When it is set, paint draws it instead
   * of the title image.
   */
  private String message=null;


  private GameCanvas game;
  private Image introImage1;
  private Image introImage2;

  private Image titleImage;
  private Image background;
  private Image buttonImage;
  private Image buttonSelImage;
  private Image arrowRightImage;
  private Image arrowLeftImage;
  private Image backCmdImage;
  private Image okCmdImage;
  private Image ffCmdImage;
  private Image[] bonusImages;
  private Image gemImage;


  /**
   * Loads the two logo images, then the menu images. loadImages has to run before setState,
   * because setState lays out buttons from itemHeight and titleHeight.
   */
  MenuScreen(GameCanvas canvas) {

    // Clearing GameState.firstRun afterwards means only the first MenuScreen starts at the
    // language choice. Later ones begin at logo state 1, which still leads to the sound prompt in
    // state 3.
    firstRun=GameState.firstRun;

    game=canvas;

    introImage1=GameState.loadImage("/gf.png");
    introImage2=GameState.loadImage("/cn.png");

    loadImages();

    if (!firstRun) {
      setState(1);
    }
    else {
      // first launch starts with the language choice
      setState(0);
      firstRun=false;
      GameState.firstRun=firstRun;
    }


  }

  /**
   * Loads all menu images and caches the sizes that layout needs. There are four bonus images,
   * named bonus_0 to bonus_3, matching the range of selectedBonus.
   */
  final void loadImages() {

    titleImage=GameState.loadImage("/title.png");
    background=GameState.loadImage("/bg.png");
    buttonImage=GameState.loadImage("/button.png");
    buttonSelImage=GameState.loadImage("/button_sel.png");
    gemImage=GameState.loadImage("/gem.png");
    
    // Buttons and titles are assumed to share one height. setState reads these cached values
    // instead of the images.
    itemHeight=buttonImage.getHeight(); titleHeight=titleImage.getHeight();
    arrowRightImage=GameState.loadImage("/awRight.png");
    arrowLeftImage=GameState.loadImage("/awLeft.png");
    backCmdImage=GameState.loadImage("/bkcmd.png");
    okCmdImage=GameState.loadImage("/okcmd.png"); ffCmdImage=GameState.loadImage("/ffcmd.png");
    cmdWidth=ffCmdImage.getWidth();
    bonusImages=new Image[4];
    for (int b=0; b<4; b++) {
      bonusImages[b]=GameState.loadImage("/bonus_"+b+".png");
    }
    
  }

  /**
   * Drops the menu image references. paint reads several of them without a null check, so
   * loadImages has to run again before the menus are drawn.
   */
  public final void releaseImages() {

    titleImage=null;
    background=null;
    buttonImage=null;
    buttonSelImage=null;
    gemImage=null;
    arrowRightImage=null;
    arrowLeftImage=null;
    backCmdImage=null;
    okCmdImage=null;
    ffCmdImage=null;
    bonusImages=null;
    
  }


  /**
   * Draws one frame of the current state. Any Throwable thrown while drawing is caught, which ends
   * the frame at that point.
   */
  public final void paint(Graphics g, int tick) { try {

    // Held up and down keys in state 12 move the list one pixel per frame. The clamps below run
    // every frame, whatever the state.
    if (scrollingUp) { scrollY--; } if (scrollingDown) { scrollY++; }
    if ((titleImage!=null) && (scrollY>titleImage.getHeight())) { scrollY=titleImage.getHeight(); }
    
    int rows;
    // Only rows that have been unlocked are listed, five achievements each. completedRows 0, 1 and
    // 2 give 5, 10 and 15 entries, and 3 also gives 15.
    if (GameState.completedRows==3) { rows=15; } else { rows=GameState.completedRows*5+5; }
    // keep the achievement list from scrolling past its last row
    if (scrollY<GameState.screenHeight-cmdWidth-(((gemImage.getHeight()<<1)+9)*rows+(gemImage.getHeight()+2))) { scrollY=GameState.screenHeight-cmdWidth-(((gemImage.getHeight()<<1)+9)*rows+(gemImage.getHeight()+2)); }

    animTime+=tick;
    
    GameState.initFont(0);
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    g.setColor(0xffffff);
    g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    // Anchor 36 is BOTTOM|LEFT, so the background sits on the bottom edge. The logo states 1 and 2
    // show only the white fill.
    if ((state!=1) && (state!=2)) {

      g.drawImage(background, 0, GameState.screenHeight, 36);

    }

    // logo screens
    if (((state==1) || (state==2)))
    {
      if (animTime<animDuration) {
        g.setColor(0);
        g.drawImage(
          (state==1)?introImage1:introImage2,
          GameState.screenWidth/2, GameState.screenHeight/2, 0x03);

      }
    }

    

    // When the logo time runs out, state 1 moves to 2 and state 2 moves to 3. Each setState call
    // resets animTime to 0.
    if (animTime>=animDuration) {
      if ((state==1) || (state==2)) {
        setState(state+1);
      }

    }

    // The title is shown from the main menu onward, except on the language screen reached from
    // options, the shop and confirmation prompts.
    if ((state>=4) && (titleImage!=null) && (state!=8) && (message==null) && (state!=13)) {

      g.drawImage(titleImage, GameState.screenWidth/2, 1, 0x11);

    }


    if (message!=null) {
      GameState.drawText(message, GameState.textCenterX, 1+titleImage.getHeight()/2, 0x11);
    }

    if (items!=null) {


      int wi, yy = 0;
      String text;
      for (int i=0; i<items.length; i++) {

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Buttons are drawn top-anchored (0x11 is TOP|HCENTER) at itemStartY plus i times
        // itemSpacing. The same positions are hit-tested in pointerPressed.
        wi=itemStartY+yy;
        if (i==selectedItem) {
          g.drawImage(buttonSelImage, GameState.screenWidth/2, wi, 0x11);
        }
        else {
          g.drawImage(buttonImage, GameState.screenWidth/2, wi, 0x11);
        }
        text = GameState.getString(items[i]);
        GameState.drawText(text, GameState.textCenterX, wi+itemHeight/2, 0x11);
        yy+=itemSpacing;
      }

    }
    else {

      if (state==12) {

        int yi = 0;
	
        // Rows are listed from the highest unlocked row down to row 0, while yi counts drawn rows.
        // Entry x of drawn row yi therefore goes in slot yi*5+x, which is 2*gemHeight+8 pixels
        // tall.
        for (int y=(GameState.completedRows==3)?2:GameState.completedRows; y>=0; y--) {
	  
          for (int x=0; x<GameState.achievements[y].length; x++) {
	    
            // The clip leaves out the title and the soft key row, so a scrolled list never covers
            // them.
            g.setClip(0, titleImage.getHeight(), GameState.screenWidth, GameState.screenHeight-titleImage.getHeight()-cmdWidth);
	    
            if (GameState.achievements[y][x]) { g.setColor(0xffeb21); } else { g.setColor(0xaaaaaa); }
            g.fillRect(5, 5+scrollY+((gemImage.getHeight()<<1)+8)*(yi*5+x), GameState.lineWidth-10, (gemImage.getHeight()<<1)+4);
            if (x!=4) {
              g.drawImage(gemImage, GameState.lineWidth-15, 5+scrollY+((gemImage.getHeight()<<1)+8)*(yi*5+x)+(gemImage.getHeight()+2), 0x0a);
            }
            // the fifth achievement of a row stays hidden until it is reached
            if (!GameState.achievements[y][x] && (x==4)) {
              GameState.drawText("????", 10, 5+scrollY+((gemImage.getHeight()<<1)+8)*(yi*5+x)+(gemImage.getHeight()+2), 0x14);
            }
            else {
              // Labels come from string id 31+y*5+x. For example, row 1, entry 2 uses id 38.
              GameState.drawText(GameState.getString(31+y*5+x), 10, 5+scrollY+((gemImage.getHeight()<<1)+8)*(yi*5+x)+(gemImage.getHeight()+2), 0x14);
            }
            if (x!=4) {
              GameState.drawText("+"+GameState.achievementRewards[y], GameState.lineWidth-25-gemImage.getWidth(), 5+scrollY+((gemImage.getHeight()<<1)+8)*(yi*5+x)+(gemImage.getHeight()+2), 0x16);
            }

          }
          yi++;

        }
      }
      else if (state==6) {

        // drawWrappedText gets animationTime>>10 as its offset. When it returns true, the text is
        // finished and the menu goes back to state 4.
        GameState.advanceScroll(tick);
        if (GameState.drawWrappedText(GameState.lastTitle, cmdWidth+5, 5+5+titleImage.getHeight(), GameState.lineWidth-(cmdWidth+5<<1), GameState.rowHeight-20-titleImage.getHeight(), GameState.animationTime >> 10, 5)) {
          setState(4);
        }

      }

      else if (state==11) {

        GameState.advanceScroll(tick);
        if (GameState.drawWrappedText(GameState.lastTitle, cmdWidth+5, 5+5+titleImage.getHeight(), GameState.lineWidth-(cmdWidth+5<<1), GameState.rowHeight-20-titleImage.getHeight(), GameState.animationTime >> 10, 5)) {
          setState(4);
        }

      }
      else if (state==13) {

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        // The fixed 300-pixel square is centered on lineWidth/2 and in the space below the title.
        // With title height 60 and rowHeight 320, y = 60+130-150 = 40.
        int width=300;
        int height=width;
        int x=(GameState.lineWidth/2)-width/2;
        int y=titleImage.getHeight();
        y+=((GameState.rowHeight-titleImage.getHeight())/2)-width/2;

        g.setColor(0xffeb26);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width, height);

	
        // The description string for each bonus: 0 uses id 50, 1 uses 48, 2 uses 49 and 3 uses 47.
        int textNum;
        if (selectedBonus==2) {
          textNum=49;
        }
        else if (selectedBonus==1) {
          textNum=48;
        }
        else if (selectedBonus==3) {
          textNum=47;
        }
        else {
          textNum=50;
        }
        String selectedBonusPrice="10000 "+GameState.getString(57);
        if (selectedBonus>0) {
          selectedBonusPrice="5000 "+GameState.getString(57);
        }

        if (selectedBonus!=0) {
          g.drawImage(arrowLeftImage, 1, y+height/2, Graphics.VCENTER | Graphics.LEFT);
        }
        // The right arrow shows only while a higher bonus is unlocked. completedRows 0, 1 and 2
        // let the selection reach 1, 2 and 3.
        if (((selectedBonus<3) && (GameState.completedRows==2)) || ((selectedBonus<2) && (GameState.completedRows==1)) || ((selectedBonus<1) && (GameState.completedRows==0))) {
          g.drawImage(arrowRightImage, GameState.screenWidth-1, y+height/2, Graphics.VCENTER | Graphics.RIGHT);
        }

        String progress=GameState.getString(59)+" "+GameState.gems;
        GameState.drawText(progress, x+width/2, y-GameState.fontHeight-5, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, titleImage.getHeight(), GameState.screenWidth, GameState.screenHeight);
        GameState.drawText(GameState.getString(textNum), x+width/2, y+1+GameState.fontHeight, Graphics.TOP | Graphics.HCENTER);

        g.setClip(0, titleImage.getHeight(), GameState.screenWidth, GameState.screenHeight);
        g.drawImage(bonusImages[selectedBonus], GameState.screenWidth/2, y+width/2, 3);
	  
        GameState.drawText(selectedBonusPrice, x+width/2, y+height-1-GameState.fontHeight, Graphics.TOP | Graphics.HCENTER);

      }

    }

    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

    // Picks the soft key images for the state. Left triggers key code 64 through touch and right
    // triggers 128.
    Image cmdLeft=null, cmdRight=null;
    switch (state) {
      case 0:
      case 3:
        cmdLeft=okCmdImage;
        break;
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 13:
      case 14:
      case 15:
        cmdLeft=okCmdImage;
        cmdRight=backCmdImage;
        break;
      case 6:
      case 11:
        cmdLeft=ffCmdImage;
        cmdRight=backCmdImage;
        break;
      case 12:
        cmdRight=backCmdImage;
        break;
    }

    // remember the soft key areas for touch input
    if (cmdLeft!=null) {
      g.drawImage(cmdLeft, 1, GameState.screenHeight-1, 0x24);
      // Example: a 40x20 image on a 240x320 screen gives the left area [1,299,41,319]. The same
      // image on the right gives [199,299,239,319].
      softKeyBounds[0] = new int[4];
      softKeyBounds[0][0] = 1;
      softKeyBounds[0][1] = GameState.screenHeight-1-cmdLeft.getHeight();
      softKeyBounds[0][2] = 1+cmdLeft.getWidth();
      softKeyBounds[0][3] = GameState.screenHeight-1;
    }
    else {
      softKeyBounds[0] = null;
    }

    if (cmdRight!=null) {
      g.drawImage(cmdRight, GameState.screenWidth-1, GameState.screenHeight-1, 0x28);
      softKeyBounds[1] = new int[4];
      softKeyBounds[1][0] = GameState.screenWidth-1-cmdRight.getWidth();
      softKeyBounds[1][1] = GameState.screenHeight-1-cmdRight.getHeight();
      softKeyBounds[1][2] = GameState.screenWidth-1;
      softKeyBounds[1][3] = GameState.screenHeight-1;
    }
    else {
      softKeyBounds[1] = null;
    }
    
    } catch (Throwable e) {}
	    
  }


  /**
   * Switches state and clears the selection, buttons and message before the new state sets its
   * own. Buttons are then spread evenly down the screen.
   */
  public final void setState(int i) {

    state=i; selectedItem=0; items=null; message=null;

    switch (state) {

      case 0:
      case 8:
        items=menuLevels;
        break;
      case 1:
        animTime=0;
        break;
      case 2:
        animTime=0;
        break;
      case 3:
      case 9:
        items=menuSound;
        break;
      case 4:
        // The logo images are only drawn in states 1 and 2, so entering the main menu frees them.
        introImage1=null;
        introImage2=null;
        items=menuMain;
        break;
      case 5:
        items=menuOptions;
        break;
      case 6:
        GameState.lastTitle=GameState.getString(25);
        // The start offset is stored shifted by 10 bits. For height 320, -640/3 truncates to -213,
        // so paint first passes -213.
        GameState.animationTime=(-GameState.screenHeight<<1)/3 << 10;
        break;
      case 7:
      case 14:
      case 15:
        message=GameState.getString(46);
        items=menuConfirm;
        break;
      case 10:
        items=menuSecondary;
        break;
      case 11:
        GameState.lastTitle=GameState.getString(27);
        GameState.animationTime=(-GameState.screenHeight<<1)/3 << 10;
        break;
      case 12:
        scrollY=GameState.screenHeight/2;
        break;
    }

    if (items!=null) {

      int yy=titleHeight;
      // screens without a title use the whole height
      if ((state==0)
       || (state==3)
       || (state==8)
      ) {
        yy=0;
      }
      // The free height is split into items.length+1 equal gaps. For height 320, title 60, button
      // 40 and five items, the gap is 10, buttons start at 70 and spacing is 50.
      itemSpacing=(GameState.screenHeight-yy-itemHeight*items.length)/(items.length+1);
      itemStartY=itemSpacing+yy;
      itemSpacing+=itemHeight;

    }

  }

  
  /**
   * Soft keys are checked first, then buttons, then the state-specific gestures. keyState is also
   * set so the canvas sees the soft key as held.
   */
  public final void pointerPressed(int x, int y) {

    lastTouchTime=System.currentTimeMillis();

    if (softKeyBounds[0]!=null) {
      int x1 = softKeyBounds[0][0];
      int y1 = softKeyBounds[0][1];
      int x2 = softKeyBounds[0][2];
      int y2 = softKeyBounds[0][3];
      if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
        onKeyPressed(64);
        GameCanvas.keyState = 64;
        return;
      }
    }
    if (softKeyBounds[1]!=null) {
      int x1 = softKeyBounds[1][0];
      int y1 = softKeyBounds[1][1];
      int x2 = softKeyBounds[1][2];
      int y2 = softKeyBounds[1][3];
      if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
        onKeyPressed(128);
        GameCanvas.keyState = 128;
        return;
      }
    }

    if (items!=null) {

      int yy = 0;
      for (int i=0; i<items.length; i++) {

        // The hit box is the selected-button image, centered horizontally at each button's top y.
        int cx = GameState.screenWidth/2-buttonSelImage.getWidth()/2, cy=itemStartY+yy;
        int x1=cx;
        int y1=cy;
        int x2=cx+buttonSelImage.getWidth();
        int y2=cy+buttonSelImage.getHeight();
        yy+=itemSpacing;
        if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
          activateItem(items[i]);
          return;
        }
      }
    }
    else {

      if (state==13) {
        tapStarted=true;
        pressX = x;
        pressY = y;
      }
      if (state==12) {

        dragging=true;
        pressX = x;
        pressY = y;

      }
      // In the scrolling-text states, a press anywhere else is forwarded to the canvas as KEY_NUM5
      // and released again in pointerReleased.
      if ((state==6) || (state==11)) {

        game.keyPressed(Canvas.KEY_NUM5);

      }

    }

  }


  /**
   * In the shop, each horizontal move of more than a sixth of the screen width steps the bonus
   * once, and pressX is reset each time. On a 240-wide screen that is one step per 40 pixels.
   * Dragging left selects the next bonus.
   */
  public final void pointerDragged(int x, int y) {

    if (tapStarted) {
      int diff=pressX-x;
      if (diff > GameState.screenWidth/6) {
        onKeyPressed(8);
        pressX = x;
      }
      else if (diff < -(GameState.screenWidth/6)) {
        onKeyPressed(16);
        pressX = x;
      }
    }
    else if (dragging) {
      // The list follows the finger, so moving down by 10 pixels raises scrollY by 10.
      scrollY-=(pressY-y);
      pressY=y;
    }


  }


  /**
   * On the shop, a release within 200 ms of the press counts as a tap and opens the purchase
   * prompt if the gems cover the price. Otherwise, the swipe and drag flags are cleared.
   */
  public final void pointerReleased() {

    long time=System.currentTimeMillis();
      
    // a short tap on the bonus screen buys the shown bonus
    if ( time-lastTouchTime < 200 && state==13 ) {

      int price=10000;
      if (selectedBonus!=0) {
        price=5000;
      }
      if (GameState.gems>=price) {

        setState(15);

      }

    }
    else {
      tapStarted=false;
      dragging=false;
    }
    if ((state==6) || (state==11)) {

      game.keyReleased(Canvas.KEY_NUM5);

    }

  }


  /**
   * Stops the one-pixel-per-frame scrolling that key codes 2 and 4 started on the achievement
   * list.
   */
  public final void onKeyReleased(int keyCode) { 

    switch (keyCode) {
          
      case 2:
        scrollingUp=false;
        return;
      case 4:
        scrollingDown=false;
        break;

    }

  }  

  /**
   * Key code 2 moves the selection up and 4 moves it down, wrapping at either end. Code 8 selects
   * the next bonus and 16 the previous one. Codes 32 and 64 activate, and 128 goes back.
   */
  public final void onKeyPressed(int keyCode) { 

    switch (keyCode) {    

      case 2:
        if (items!=null) {
          selectedItem--;
          if (selectedItem<0) {
            selectedItem=items.length-1;
          }
        }
        if (state==12) {
          scrollingUp=true;
          return;
        }
        break;
      case 4:
        if (items!=null) {
          selectedItem++;
          if (selectedItem==items.length) {
            selectedItem=0;
          }
        }
        if (state==12) {
          scrollingDown=true;
          return;
        }
        break;
      case 8:
        if (state==13) {
          selectedBonus++;
          // Clamps the next bonus to what completedRows unlocks. With completedRows 0, stepping
          // from 1 to 2 stays at 1, and with 1, stepping from 2 to 3 stays at 2.
          if ((GameState.completedRows==0) && (selectedBonus==2)) { selectedBonus=1; }
          if ((GameState.completedRows<=1) && (selectedBonus==3)) { selectedBonus=2; }
          if (selectedBonus>=3) { selectedBonus=3; return; }
        }
        break;
      case 16:
        if (state==13) {
          selectedBonus--;
          if ((GameState.completedRows<=1) && (selectedBonus==3)) { selectedBonus=2; }
          if (selectedBonus<0) { selectedBonus=0; return; }
        }
        break;
      case 32:
      case 64:

        // In the shop, confirming opens the purchase prompt only when gems reach the price.
        // Otherwise the key does nothing.
        if (state==13) {
          int price=10000;
          if (selectedBonus!=0) {
            price=5000;
          }
          if (GameState.gems>=price) {
            setState(15);
            return;
          }
        }
        else if (items!=null) {
          activateItem(items[selectedItem]);
          return;
        }
        break;


      // The back target depends on the screen: the main menu asks to exit, and submenus return to
      // their parent menu. Other states, such as the language and sound prompts shown at startup,
      // ignore back.
      case 128: 

        // back
        switch (state) {

          case 4:
            setState(7);
            return;
          case 5:
          case 6:
          case 7:
          case 10:
          case 11:
            setState(4);
            return;
          case 8:
          case 9:
          case 14:
            setState(5);
            return;
          case 12:
          case 13:
            setState(10);
            return;
          case 15:
            setState(13);
            return;
        }
        return;

    } 
  }

  /**
   * Carries out the action tied to a button's id. The yes id 24 and no id 11 both resolve
   * according to which confirmation state is active.
   */
  private void activateItem(int id) {
    
    switch (id) {

      // language choices
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        // The id is used directly as the language index, and the choice is saved at once. Picked
        // from options it returns to state 5, and at startup it continues to the logos.
        byte lang=(byte)id;
        GameState.loadLanguage(lang);
        GameState.saveData();
        if (state==8) {
          setState(5);
          return;
        }
        setState(1);
        break;
      case 6:
        setState(8);
        return;
      case 7:
        setState(7);
        return;
      case 9:
        setState(11);
        return;
      case 10:
        // Clearing items first stops this menu from drawing or hit-testing buttons while the
        // canvas restarts.
        items=null;
        game.setState(GameCanvas.STATE_RESTART);
        return;
      // no
      case 11:
        if (state==7) {
          setState(4);
          return;
        }
        if (state==14) {
          setState(5);
          return;
        }
        if (state==15) {
          setState(13);
          return;
        }
        break;
      case 12:
        setState(5);
        return;
      case 15:
        setState(10);
        return;
      case 18:
        setState(9);
        return;
      // Setting sound from the startup prompt continues to the main menu. Setting it from options
      // in state 9 stays on that screen.
      case 19:
        GameState.soundOn=false;
        GameState.stopSound();
        if (state==3) {
          setState(4);
          return;
        }
        break;
      case 20:
        GameState.soundOn=true;
        GameState.playSound(1, true);
        if (state==3) {
          setState(4);
          return;
        }
        break;
      // yes
      case 24:
        if (state==7) {
          game.exitApp();
          return;
        }
        if (state==14) {
          GameState.resetSave();
          return;
        }
        // Takes the price and queues the bought power-ups. Bonus 0 sets every pendingPowerUps
        // flag, while 1, 2 and 3 set index 2, 1 and 3. The result is saved before returning to the
        // shop.
        if (state==15) {
          if (selectedBonus==0) {
            GameState.gems-=10000;
            for (int i=0; i<GameState.pendingPowerUps.length; i++) {
              GameState.pendingPowerUps[i]=true;
            }
          }
          else if (selectedBonus==1) {
            GameState.pendingPowerUps[2]=true;
            GameState.gems-=5000;
          }
          else if (selectedBonus==2) {
            GameState.pendingPowerUps[1]=true;
            GameState.gems-=5000;
          }
          else if (selectedBonus==3) {
            GameState.pendingPowerUps[3]=true;
            GameState.gems-=5000;
          }
          GameState.saveData();
          setState(13);
          return;
        }
        break;
      case 53:
        setState(6);
        return;
      case 54:
        setState(12);
        return;
      case 55:
        setState(14);
        return;
      case 56:
        setState(13);
        return;

    }

  }

}
