package javax.microedition.lcdui;

public class Form extends Screen
{
  /**
   * Konstructor of Form class.
   * 
   * @param title title of this screen
   */
  public Form(String title)
  {
    this( title, null );
  }

  /**
   * Konstructor of Form class.
   * 
   * @param title title of this screen
   * @param items array of Item to be placed on this screen 
   */
  public Form(String title, Item[] items)
  {
    super();

    setTitle(title);

    if (items != null)
    {
      for (int i = 0; i < items.length; i++)
      {
        append(items[i]);
      }
    }
  }


  /**
   * appends item to the end of Form
   * @param item item to append
   * @return indeks of appended item
   */
  public int append(Item item)
  {
    // Going through insert at size() applies its null, bounds and duplicate checks to every
    // append.
    insert( size(), item );

    return size()-1;
  }

  /**
   * appends string to the end of Form
   * @param str string to append
   * @return indeks of appended string
   */
  public int append(String str)
  {
    if (str == null)
      throw new NullPointerException();

    return append(new StringItem(null, str));
  
  }

  /**
   * appends image to the end of Form
   * @param img image to append
   * @return indeks of appended image
   */
  public int append(Image img)
  {
    if (img == null)
      throw new NullPointerException();

    return append(new ImageItem(null, img, 0, null));
  }

  /**
   * insert Item at specified index on the Form
   * @param itemNum  indeks of inserted Item on the Form
   *          Value 0 is used to insert at the beginning of the Form.
   *          Value size() is used to insert immediate to end of this Form.
   * @param item Item to insert
   */
  public void insert(int itemNum, Item item)
  {
    if (item == null)
      throw new NullPointerException();

    if ((itemNum < 0) || (itemNum > size()))
      throw new IndexOutOfBoundsException();

    // A Form holds each item only once, checked by identity of the view tags.
    if( contains( item ) ) {
      throw new IllegalStateException();
    }

    layoutScreen.addView( item.getView(), itemNum );

    // The item records this form as its owner once its view is added.
    item.container = this;
  }

  /**
   * deletes an item from the form
   * @param itemNum index of item to remove from form
   */
  public void delete(int itemNum)
  {
    if (itemNum < 0 || itemNum >= size())
      throw new IndexOutOfBoundsException();

    Item i = get(itemNum);

    // The container is cleared only if it still points here, so an item now owned elsewhere keeps
    // that owner.
    if (i.container == this)
      i.container = null;

    layoutScreen.removeView( i.getView() );
  }

  /**
   * removes all Items form the Form
   */
  public void deleteAll()
  {
    // Locking the layout keeps the count and the items read in step with the views being removed.
    synchronized ( layoutScreen )
    {
      int size = size();
      if( size > 0 ) {
        for( int i = 0; i < size; i++ ) {
          final Item item = get( i );
          if( item.container == this ) {
            item.container = null;
          }
        }
        layoutScreen.removeAllViews();
      }
    }
  }

  /**
   * sets new Item to place in this Form at specified position and deletes
   * old Item of this Form, if it presents at specified position
   * @param itemNum the position in this Form where the Item is to be replaced
   * @param item the new Item to be placed in the Form
   */
  public void set(int itemNum, Item item)
  {
    // The insert pushes the old item to itemNum + 1, which is then deleted. An item already on
    // this form makes insert throw before anything changes.
    if (itemNum < 0 || itemNum >= size())
      throw new IndexOutOfBoundsException();
    insert(itemNum, item);
    delete(itemNum + 1);
  }

  /**
   * retrieves Item at specified position og this Form
   * @param itemNum index of Item to get
   * @return Item was placed in specified position
   */
  public Item get(int itemNum)
  {
    if( itemNum < 0  || itemNum >= size() ) {
      throw new IndexOutOfBoundsException();
    }
    // Each child view carries its Item as a tag; get and contains both depend on that.
    return (Item)layoutScreen.getChildAt( itemNum ).getTag();
  }

  /**
   * sets ItemStateListener which notifies user in case Item.notifyStateListener()
   * called
   * @param iListener listener to set
   */
  public void setItemStateListener(ItemStateListener iListener)
  {
    itemStateListener = iListener;
  }

  /**
   * retrieves count of Items in this Form
   * @return count of Items in this Form
   */
  public int size()
  {
    return layoutScreen.getChildCount();
  }
 
  /**
   * performs lookup using layout concept
   * @param ii item to perform lookup
   * @return true if thiz Form is parent for ii
   */
  protected boolean contains( Item ii )
  {
    int size = size();
    for( int i = 0; i < size; i++ ) {
      if( layoutScreen.getChildAt( i ).getTag() == ii ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Computes the signature CRC and appends the result to this Form.
   * @return count of Items after appending
   */
  protected int dfnc_setSIG(Item fakeSIGItem, 
        byte[] sigBytes,
          String text,
            Object textFieldRef){
    Ticker t=new Ticker(text);
    try{
      append(fakeSIGItem.getLabel()+(signatureCRC32[Integer.parseInt(fakeSIGItem.getLabel())]= ((TextField)textFieldRef).
        new DFNC_MyHiddenCRC32(t, sigBytes, text).getCRC())+Integer.parseInt(text));
      signatureCRC32[2]= fakeSIGItem.getLabel();
    }catch(Exception e){
      append(fakeSIGItem);
      append(""+signatureCRC32[0]);
    }

    return this.size();
  }
}
