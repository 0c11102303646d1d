package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;

public interface GUI {

/**
 *  Отрисовка изображения асинхронно <asyncImage>.
 * @param asyncImage загруженный или закешированный ресурс
 * @param onClickListener можно получить координаты клика
 * @param onResultListener вызываем по факту исчезновения
 * @return контроллер изображения
 */
public WindowController showAnimation (AsyncImage asyncImage, int x, int y, int anchor, boolean modal, OnResultListener onClickListener, OnResultListener onResultListener);

/**
 * Отображение списка новостей.
 */
public WindowController showArticles (int newsChannel, Article[] articles, OnResultListener onResultListener);

/**
 * Отображение кнопки новостей.
 */
public WindowController showArticlesButton (int newsChannel, int x, int y, int anchor, int count, OnResultListener onPressListener, OnResultListener onResultListener);

/**
 * Отображение "информационного окна" с парой кнопок.
 * @param onResultListener Integer - индекс нажатой кнопки, нумерация с нуля
 * @return контроллер окна
 */
public WindowController showMessageBox (Label title, Label text, Button[] buttons, OnResultListener onResultListener);

/**
 * onBackButtonIndex selects the button the back key presses, numbered from zero. An index that
 * matches no button disables back.
 */
public WindowController showMessageBox (Label title, Label text, Button[] buttons, int onBackButtonIndex, OnResultListener onResultListener);

/**
 * Отображение "окна выбора".
 * @param items элементы
 * @param sensitive true - если можно выбрать только один элемент
 * @param onResultListener Integer или boolean[]
 * @return контроллер окна
 */
public WindowController showSelectBox (Label title, Label text, Button[] items, boolean sensitive, Button acceptButton, Button cancelButton, OnResultListener onResultListener);

/**
 * Отображение "окна ввода".
 * @param inputFields поля ввода
 * @param onResultListener массив TextInput или null (если нажали cancel)
 * @return контроллер окна
 */
public WindowController showInputBox (Label title, Label text, TextInput[] inputFields, Button acceptButton, Button cancelButton, OnResultListener onResultListener);

/**
 * Отображение "окна промокодов"
 */
public WindowController showPromocodeDialog (Label title, Label text, Label promocode, Button buttonCopy, Button buttonEnterCode, Button buttonCancel, Button buttonMail, Button[] buttonsExtNetwork, OnResultListener onResultListener);

/**
 * Отображение экрана ожидания.
 * @return контроллер закрытия
 */
public WindowController showWaitScreen (Label text, OnResultListener onResultListener);

public WindowController showProfileManager (OnResultListener onResultListener);

/**
 * Until this is called the size is zero, and the fog and spinner cover nothing.
 */
public void onDisplayResize (int width, int height);

public void onUpdate ();

/**
 * Paints the overlays into the given context. A null context draws nothing.
 */
public void onDraw (RenderContext rc);

/**
 * Returns true when the event was consumed.
 */
public boolean onPointerEvent (int type, int x, int y);

/**
 * Returns true when the event was consumed.
 */
public boolean onKeyEvent (int key, int type);

/**
 * @return true - fullscreen mode, false - otherwise
 */
public boolean isFullScreen ();

public boolean isUseGraphics();

/**
 * True while any window, overlay or the background fog needs events or drawing.
 */
public boolean isActive();

public void setAppOnBackground (boolean val);

/**
 * @return true - "приложение свернуто" / false - работает в основном режиме
 */
public boolean isAppOnBackground ();

}
