/*
 * Runs a full-screen, scrollable list of articles. `open` builds one element widget per article in
 * the scroll container, starts each icon loading behind a loader animation, and fills in titles
 * and texts. Each frame, `update` polls icon loading through `checkIcons` and advances the
 * per-article animators. Clicking an element expands or collapses it through its animator and
 * marks it read. The goto button opens the URL of the article's "download" button. `articles`,
 * `articleWidgets` and `widgetAnimators` share the same index, and `close` hands the `articles`
 * array, with its updated `shown` flags, to the observer.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.Article;
import com.jalrorel.sdk.gui.Button;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

class ArticlesWidgetController extends GUILibWidgetController {
	/**
	 * Action codes bound to layout events. The element and goto codes also carry the article index
	 * as action data.
	 */
	private static final int ACTION_BASE = 65536;
	private static final int ACTION_BACK_BTN_CLICK = ACTION_BASE + 1;
	private static final int ACTION_ELEMENT_CLICK = ACTION_BASE + 2;
	private static final int ACTION_GOTO_BTN_CLICK = ACTION_BASE + 3;

	private Article[] articles = null;
	private OnResultListener observer = null;

	Hashtable rootWidgetIDs = null;
	/**
	 * Taken from the first parsed element and reused for every element, since all elements are
	 * parsed from the same layout file.
	 */
	Hashtable articleWidgetIDs = null;
	GUILayout articlesContainer = null;
	/**
	 * Element i is the widget built for articles[i]. It is filled in open and emptied in close.
	 */
	final Vector articleWidgets = new Vector();

	/**
	 * The shared width of all image panels. It only grows as icons arrive, so the icons line up in
	 * one column.
	 */
	private int imagePanelWidth = 0;
	/**
	 * Empty until the first article click, when createWidgetAnimators fills it with one animator
	 * per element.
	 */
	final Vector widgetAnimators = new Vector();
	
	/**
	 * Set once no icon is still loading. After that, checkIcons returns at once.
	 */
	private boolean bImagesLoadingCompleted = false;
	/**
	 * Marks each article whose icon is ready, has failed, or has already been handled.
	 */
	private boolean [] imageLoadingCompleted = null;

	public ArticlesWidgetController(GUIController controller,
			Article[] articles, OnResultListener observer) {
		super(controller);
		this.articles = articles;
		this.observer = observer;
		
		if (articles != null) {
			imageLoadingCompleted = new boolean [articles.length];
		}
		
	}

	public void open(boolean modal) {
		Utils.track("news_show");

		super.open(modal);

		GUIWidget rootWidget = getRootWidget();
		GUIWidget backButton = getWidget(rootWidget, rootWidgetIDs,
				"backButton");
		backButton.setTextID("YC-T-28");

		articlesContainer = (GUILayout) getWidget(rootWidget, rootWidgetIDs,
				"scrollerContainer");

		// add bottom scroll margin
		articlesContainer.getParent().setRightBottomScrollMargin(new GUISize(0, screenHeight >> 6));

		final int articlesCount = articles.length;
		for (int i = 0; i < articlesCount; ++i) {
			GUIWidget article = createArticleWidget(i);
			articleWidgets.addElement(article);
			articlesContainer.addChild(article,
					4098, 0);

			if (articles[i].icon != null) {
				// Starts loading the icon. Completion is detected later by polling in checkIcons,
				// not by a callback.
				articles[i].icon.load(); // force load

				GUIWidget imageWidget = getWidget(article, articleWidgetIDs,
						"image");
				ImageManager imageManager = controllerWeakPtr
						.getGUIImageManager();
				int loaderAnim = imageManager.getAnimationId("loader");
				// When the loader animation exists, the panel is sized to its frame and shows it
				// until the icon is ready. The width stored here is replaced by
				// calculateImagePanelWidth after the loop.
				if (loaderAnim >= 0) {
					imagePanelWidth = imageManager.getAnimation(loaderAnim)
							.getWidth();
					GUIWidget imagePanelWidget = getWidget(article,
							articleWidgetIDs, "imagePanel");
					imagePanelWidget.setFitBackground(false);
					imagePanelWidget.setSize(new GUISize(imageManager
							.getAnimation(loaderAnim).getWidth(), imageManager
							.getAnimation(loaderAnim).getHeight()));
					imagePanelWidget.setMinSize(new GUISize(imageManager
							.getAnimation(loaderAnim).getWidth(), imageManager
							.getAnimation(loaderAnim).getHeight()));

					imageWidget.setFitBackground(true);
					imageWidget.setAnimation(
							8, imageManager,
							loaderAnim);
					imageWidget.updateAnimations();
				}

			}
		}
		// Panel widths are computed and texts filled only after every element exists, because
		// updateArticles indexes articleWidgets by article.
		calculateImagePanelWidth();
		updateArticles();
		
		
		// Lets other runnable threads run before the first icon check.
		Thread.yield();
		checkIcons();

		// Refreshes and relays the root out once, after all children are added.
		rootWidget.refresh();
		rootWidget.relayoutChildren();
	}

	public void close() {
		// Both vectors are emptied before super.close. The observer still receives the articles
		// array with its shown flags.
		articleWidgets.removeAllElements();
		widgetAnimators.removeAllElements();

		super.close();

		if (observer != null) {
			observer.onResult(articles);
		}
	}

	public void update(long timeDelta) {
		// While a close is scheduled, icon polling and animators stop, but super.update still
		// runs.
		if ( !scheduleClose ) {
			checkIcons();
			final int animatorsCount = widgetAnimators.size();
			for (int i = 0; i < animatorsCount; ++i) {
				ArticleWidgetAnimator animator = (ArticleWidgetAnimator) widgetAnimators
						.elementAt(i);
				animator.update(timeDelta);
			}
		}
		super.update(timeDelta);
	}

	void updateArticles() {
		final int articlesCount = articles.length;
		for (int i = 0; i < articlesCount; ++i) {

			GUIWidget article = (GUIWidget) articleWidgets.elementAt(i);
			Article a = articles[i];
			GUIWidget titleTextField = getWidget(article, articleWidgetIDs,
					"titleTextField");
			titleTextField.setText(a.title);
			GUIWidget textPanel = getWidget(article, articleWidgetIDs,
					"textPanel");
			textPanel.setText(a.text);

			// The goto button is hidden for articles with no icon. Its visibility depends on the
			// icon, not on whether the article has buttons.
			if (a.icon == null) {
				GUIWidget gotoBtn = getWidget(article, articleWidgetIDs,
						"gotoBtn");
				gotoBtn.setVisible(false);
			}

			// Articles already shown on an earlier visit get the read styling straight away.
			if (articles[i].shown) {
				markReadedArticle(i);
			}
		}
	}

	public GUIWidget createRootWidget() {
		Hashtable eventsProcessors = new Hashtable();
		eventsProcessors.put("OnBackButtonClick", new GUILoader.GUIEventParams(
				ACTION_BACK_BTN_CLICK));

		GUIController controller = controllerWeakPtr;
		GUIImageManagerHash imageManagers = controller.getGUIImageManagerHash();
		GUIFontHash fonts = controller.getGUIFontHash();

		GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/listWidget.wxs"));
		GUIWidget rootWidget = loader.parse(eventsProcessors, fonts,
				imageManagers);
		rootWidgetIDs = loader.getWidgetIDs();
		return rootWidget;
	}

	GUIWidget createArticleWidget(int articleIndex) {
		Hashtable eventsProcessors = new Hashtable();
		eventsProcessors.put("OnElementClick", new GUILoader.GUIEventParams(
				ACTION_ELEMENT_CLICK, articleIndex));
		eventsProcessors.put("OnGotoBtnClick", new GUILoader.GUIEventParams(
				ACTION_GOTO_BTN_CLICK, articleIndex));

		GUIController controller = controllerWeakPtr;
		GUIImageManagerHash imageManagers = controller.getGUIImageManagerHash();
		GUIFontHash fonts = controller.getGUIFontHash();

		GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/listElement.wxs"));
		GUIWidget article = loader.parse(eventsProcessors, fonts, imageManagers);
		// Only the first element's IDs are kept. Later parses reuse them.
		if (articleWidgetIDs == null) {
			articleWidgetIDs = loader.getWidgetIDs();
		}
		GUIWidget textContainer = getWidget(article, articleWidgetIDs,
				"fullTextContainer");
		// Starts collapsed. isArticleExpanded and the click handling rely on this container's
		// visibility.
		textContainer.setVisible(false);

		return article;
	}

	/**
	 * From widget
	 * 
	 * @param action
	 */
	public void processAction(GUIAction action) {

		final int actionType = action.getType();
		switch (actionType) {
		case ACTION_BACK_BTN_CLICK:
			close();
			break;
		case ACTION_ELEMENT_CLICK:
			int articleClicked = action.getActionDataInt();
			processArticleClick(articleClicked);
			break;
		case ACTION_GOTO_BTN_CLICK:
			int articleIndex = action.getActionDataInt();
			// Only a button with ID "download" counts. Without one, the click does nothing and
			// nothing is tracked.
			Button button = findButtonByID(articles[articleIndex], "download");
			if (button != null) {
				Utils.openBrowser(button.URL);
				try {
					// A tracking failure is printed and does not undo the browser call.
					Utils.track( "news_jump", "" + articles[articleIndex].id );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	void expandArticle(int articleIndex) {
		GUIWidget article = (GUIWidget) articleWidgets.elementAt(articleIndex);
		GUIWidget textContainer = getWidget(article, articleWidgetIDs,
				"fullTextContainer");
		// The full text is made visible and the root processed before the animator is initialised
		// on first use. The animator then expands over 1000 units of the time passed to update.
		textContainer.setVisible(true);
		GUIWidget rootWidget = getRootWidget();
		rootWidget.process();

		ArticleWidgetAnimator animator = (ArticleWidgetAnimator) widgetAnimators
				.elementAt(articleIndex);
		if (!animator.isInited()) {
			animator.init();
		}
		animator.expand(1000, new OnResultListener() {
			public void onResult(Object data) {
				// The animator reports the article index back as an Integer.
				int articleIndex = ((Integer) data).intValue();
				onExpandComplete(articleIndex);
			}
		});
	}

	void collapseArticle(int articleIndex) {
		ArticleWidgetAnimator animator = (ArticleWidgetAnimator) widgetAnimators
				.elementAt(articleIndex);
		// The full text container stays visible during the collapse. onCollapseComplete hides it
		// at the end.
		animator.collapse(1000, new OnResultListener() {
			public void onResult(Object data) {
				int articleIndex = ((Integer) data).intValue();
				onCollapseComplete(articleIndex);
			}
		});
	}

	boolean isArticleExpanded(int articleIndex) {
		GUIWidget article = (GUIWidget) articleWidgets.elementAt(articleIndex);
		GUIWidget textContainer = getWidget(article, articleWidgetIDs,
				"fullTextContainer");
		return textContainer.getVisible();
	}

	void onImageLoaded(AsyncImage icon, Object userData) {
		// A null icon counts as width 0, so it never widens the panels. The stored width only
		// grows: with a shared width of 40, a 64-wide icon sets it to 64 and resizes every panel,
		// while a 32-wide icon updates only its own article.
		int width = (icon == null) ? 0 : icon.getWidth();
		boolean bWidthChanged = false;
		if (imagePanelWidth < width) {
			imagePanelWidth = width;
			bWidthChanged = true;
		}
		int articleIndex = ((Integer) userData).intValue();
		updateArticleImage(articleIndex);
		if (bWidthChanged)
			updateIconsWidth();
	}

	/**
	 * Sets each panel to the shared width but keeps the panel's current height. The pooled size is
	 * read for every panel and freed once at the end.
	 */
	private final void updateIconsWidth() {
		final int articlesCount = articles.length;
		GUISize size = GUISize.getPool().lock();
		for (int i = 0; i < articlesCount; ++i) {
			GUIWidget article = (GUIWidget) articleWidgets.elementAt(i);

			GUIWidget iconPanelWidget = getWidget(article, articleWidgetIDs,
					"imagePanel");
			iconPanelWidget.setFitBackground(false);
			iconPanelWidget.getSize(size);
			iconPanelWidget.setSize(new GUISize(imagePanelWidth, size.height));
			iconPanelWidget.setMinSize(new GUISize(imagePanelWidth, size.height));
		}
		GUISize.getPool().free(size);
	}

	void updateArticleImage(final int articleIndex) {
		// Ignores indices outside the built widgets and articles without an icon.
		if (articleIndex < 0 || articleIndex >= articleWidgets.size()
				|| articles[articleIndex].icon == null) {
			return;
		}

		int iconWidth = articles[articleIndex].icon.getWidth();
		int iconHeight = articles[articleIndex].icon.getHeight();

		GUIWidget article = (GUIWidget) articleWidgets.elementAt(articleIndex);

		GUIWidget iconPanelWidget = getWidget(article, articleWidgetIDs,
				"imagePanel");
		iconPanelWidget.setFitBackground(false);
		// The panel takes the shared width and the icon's height, while the icon widget takes the
		// icon's own size. The image is attached only when getImage returns one.
		iconPanelWidget.setSize(new GUISize(imagePanelWidth, iconHeight));
		iconPanelWidget.setMinSize(new GUISize(imagePanelWidth, iconHeight));

		GUIWidget iconWidget = getWidget(article, articleWidgetIDs, "image");
		Image image = articles[articleIndex].icon.getImage();

		iconWidget.setFitBackground(false);
		iconWidget.setSize(new GUISize(iconWidth, iconHeight));
		iconWidget.setMinSize(new GUISize(iconWidth, iconHeight));
		
		if (image != null) {
			iconWidget.setFitBackground(true);
			iconWidget.setAnimation(8, image);
			iconWidget.updateAnimations();
		}
	}

	public boolean isFullScreen() {
		return true;
	}

	void calculateImagePanelWidth() {
		// The result is the widest icon width, or 0 when no article has an icon.
		imagePanelWidth = 0;

		final int articlesCount = articles.length;
		for (int i = 0; i < articlesCount; ++i) {
			if (articles[i].icon != null) {
				int width = articles[i].icon.getWidth();
				if (width > imagePanelWidth) {
					imagePanelWidth = width;
				}
			}
		}
	}

	void markReadedArticle(int articleIndex) {
		// Sets the shown flag that close reports to the observer, sets a state flag on the element
		// and switches the title to the "/img/YCHeadlineRed" font.
		articles[articleIndex].shown = true;
		GUIWidget article = (GUIWidget) articleWidgets.elementAt(articleIndex);
		article.setState(32768, true);
		ImageFont font = (ImageFont) controllerWeakPtr.getGUIFontHash().getBy(
				Config.getGraphicResPath("/img/YCHeadlineRed"));

		GUIWidget titleTextField = getWidget(article, articleWidgetIDs,
				"titleTextField");
		titleTextField.getText().setFont(font);
	}

	void onCollapseComplete(int articleIndex) {
		GUIWidget article = (GUIWidget) articleWidgets.elementAt(articleIndex);
		GUIWidget textContainer = getWidget(article, articleWidgetIDs,
				"fullTextContainer");
		// Hiding the container here, rather than when the collapse starts, keeps the text visible
		// while the animation runs.
		textContainer.setVisible(false);
	}

	void onExpandComplete(int articleIndex) {
	}

	void createWidgetAnimators() {
		final int animatorsCount = articleWidgets.size();
		for (int i = 0; i < animatorsCount; ++i) {
			ArticleWidgetAnimator animator = new ArticleWidgetAnimator(this, i);
			widgetAnimators.addElement(animator);
		}
	}

	void processArticleClick(int articleIndex) {
		// Animators are created on the first click, when articleWidgets is already complete, so
		// there is one per element.
		if (widgetAnimators.size() == 0) {
			createWidgetAnimators();
		}

		ArticleWidgetAnimator animator = (ArticleWidgetAnimator) widgetAnimators
				.elementAt(articleIndex);
		int state = animator.getState();
		// Animator states 0, 3 and 4 start an expand, which also marks the article read and tracks
		// it. States 1 and 2 start a collapse. Any other state throws.
		switch (state) {
		case 0:
		case 3:
		case 4:
			expandArticle(articleIndex);
			markReadedArticle(articleIndex);
			try {
				Utils.track( "news_details", "" + articles[articleIndex].id );
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
		case 2:
			collapseArticle(articleIndex);
			break;
		default:
			throw new IllegalStateException();
		}

	}

	/**
	 * Polls each pending icon. A ready icon is marked done and passed to onImageLoaded with its
	 * index. An icon that failed is marked done with no image. Any other icon keeps the loading
	 * open. Null articles and articles without an icon count as done. For example, with icon 0
	 * ready, article 1 without an icon and icon 2 still loading, only article 0 is updated and the
	 * completion flag stays false.
	 */
	private final void checkIcons() {
		if (this.articles == null || imageLoadingCompleted == null
			|| bImagesLoadingCompleted) {
			return;
		}
		
		boolean bLoadingComplete = true;
		for(int i = 0; i < articles.length; i++) {
			if ( !imageLoadingCompleted[i] &&
				 articles[i] != null &&
				 articles[i].icon != null ) {
				
				if ( articles[i].icon.isReady() ) {
					imageLoadingCompleted[i] = true;
					onImageLoaded(articles[i].icon, new Integer(i));
				} else if ( articles[i].icon.isLoadingError() ) {
					imageLoadingCompleted[i] = true;
				} else {
					bLoadingComplete = false;
				}
				
			}			
		}
		
		if ( bLoadingComplete ) {
			onImagesLoadingCompleted();
			bImagesLoadingCompleted = true;
		}

	}
	
	private final void onImagesLoadingCompleted() {

	}
	
	/**
	 * Linear search by button ID. A null article or a missing button array gives null.
	 */
	private static final Button findButtonByID(Article article, String ID) {

		if (article != null && article.buttons != null) {
			for (int i = 0; i < article.buttons.length; i++) {
				if (article.buttons[i].ID.equals(ID)) {
					return article.buttons[i];
				}
			}
		}
		
		return null;
	}
	
	public boolean isProcessKeyEvent(int keyCode, int gameActionCode) {

		// Game action 7 is consumed whenever no close is pending, and it also schedules a close
		// when keyCode is 1. Every other key goes to the base controller.
		if ( !scheduleClose && 									// not processing close yet
			  gameActionCode == 7 ) {
			
			if (keyCode == 1) {
				scheduleClose = true;
			}
			return true;
			
		}
		return super.isProcessKeyEvent(keyCode, gameActionCode);
		
	}
	
}
