package javax.microedition.lcdui;

public class List extends Screen implements Choice {
	/**
	 * Shared instance; removeCommand compares by identity, so only this exact object clears the
	 * select command.
	 */
	public static final Command SELECT_COMMAND = new Command
		("OK", 4, 0);

	private ChoiceGroup choiceGroup = null;
	private Command selectCommand = null;
	
	public List( String title, int listType, String[] stringElements,
			Image[] imageElements ) {		
		setTitle(title);
		
		// All element and selection calls delegate to this unlabeled ChoiceGroup, whose view is
		// the screen's content.
		choiceGroup = new ChoiceGroup(null, listType, stringElements, imageElements);
		layoutScreen.addView(choiceGroup.getView());
		
		// Every new List starts with SELECT_COMMAND; it is only stored in selectCommand, not added
		// through addCommand here.
		setSelectCommand(SELECT_COMMAND);
	}
	
	public List( String title, int listType ) {
		// The null arrays go to ChoiceGroup unchanged, so how an empty list is built is up to it.
		this(title, listType, null, null);
	}
	
	/**
	 * Gets the number of elements in the List.
	 * @return 		the List's current size
	 * @see #delete( int )
	 * @see #insert( int, String, Image )
	 * @see #append( String, Image)
	 */
	public int size() {
		// Index checks for this and the other element methods are left to the ChoiceGroup.
		return choiceGroup.size();
	}
		
	/**
	 * Returns the string part of the element referenced by
	 * elementNum.
	 * @param elementNum		the index of the element to return
	 * @see #set( int, String, Image )
	 * @see #insert( int, String, Image )
	 * @see #append( String, Image)
	 */
	public String getString(int elementNum) {
		return choiceGroup.getString(elementNum);
	}

	/**
	 * Returns the Image part of the element referenced by
	 * elementNum.
	 * @param elementNum		the index of the element to return
	 * @see #set( int, String, Image )
	 * @see #getString( int)
	 * @see #insert( int, String, Image )
	 * @see #append( String, Image)
	 */
	public Image getImage(int elementNum) {
		return choiceGroup.getImage(elementNum);
	}
	
	/**
	 * Appends an element to the List.
	 * @param stringPart		the string part of the element to be added
	 * @param imagePart		the image part of the element to be added
	 * @return 		the assigned index of the element
	 * @see #insert( int, String, Image )
	 */
	public int append(String stringPart, Image imagePart) {
		return choiceGroup.append(stringPart, imagePart);
	}
	
	/**
	 * Inserts an element into the List just prior to the element 
	 * specified. 
	 * @param elementNum		the index where the new element will be placed
	 * @param stringPart		the string part for the new element
	 * @param imagePart		the image part for the new element
	 * @see #set( int, String, Image )
	 * @see #getString( int)
	 * @see #append( String, Image)
	 */
	public void insert(int elementNum, String stringPart, Image imagePart) {
		choiceGroup.insert(elementNum, stringPart, imagePart);
	}

	/**
	 * Deletes the element referenced by elementNum.
	 * @param			elementNum the index of the element to be deleted
	 * @see #size()
	 * @see #deleteAll()
	 */
	public void delete(int elementNum) {
		choiceGroup.delete(elementNum);
	}

	/**
	 * Deletes all the elements in the list.
	 * @see #size()
	 * @see #delete( int )
	 */
	public void deleteAll() {
		choiceGroup.deleteAll();
	}

	/**
	 * Sets the string and image parts of the element referenced by 
	 * elementNum, replacing the previous contents of the element.
	 * @param elementNum		the index of the element to set
	 * @param stringPart		the String part of the element
	 * @param imagePart		the Image part of the element
	 * @see #getString( int)
	 * @see #getImage( int )
	 * @see #insert( int, String, Image )
	 * @see #append( String, Image)
	 */
	public void set(int elementNum, String stringPart, Image imagePart) {
		choiceGroup.set(elementNum, stringPart, imagePart);
	}

	/**
	 * Returns true if the given element is selected.
	 * @param 		elementNum the index of the element to query
	 * @return 	true, if the specified element is selected; false
	 * 				otherwise.
	 */
	public boolean isSelected(int elementNum) {
		return choiceGroup.isSelected(elementNum);
	}

	/**
	 * Returns the integer index of the currently selected element. 
	 * @return      the currently selected index
	 * @see #getSelectedFlags( boolean[] )
	 */
	public int getSelectedIndex() {
		return choiceGroup.getSelectedIndex();
	}

	/**
	 * Queries the selection state of all of the elements of the List. 
	 * @param	selectedArray_return an array in which selection states of 
	 *          the corresponding List elements are returned
	 * @return	the number of selected elements in the list
	 * @see #setSelectedIndex( int, boolean )
	 */
	public int getSelectedFlags(boolean[] selectedArray_return) {
		return choiceGroup.getSelectedFlags(selectedArray_return);
	}

	/**
	 * Sets the selection state for the given element. The input
	 * parameter selected determines whether the specified element
	 * is to be selected or unselected.
	 * @param       elementNum	the index of the affected element
	 * @param       selected		true if the element is to be selected, 
	 *		            false otherwise
	 * @see #isSelected( int )
	 * @see #setSelectedFlags( boolean[] )
	 */
	public void setSelectedIndex(int elementNum, boolean selected) {
		choiceGroup.setSelectedIndex(elementNum, selected);
	}

	/**
	 * Sets the selection state of all of the elements of the List. 
	 * @param		selectedArray an array containing the selection
	 *				states of the corresponding List elements
	 * @see #setSelectedIndex( int, boolean )
	 * @see #getSelectedFlags( boolean[] )
	 */
	public void setSelectedFlags(boolean[] selectedArray) {
		choiceGroup.setSelectedFlags(selectedArray);
	}

	
	/**
	 * Removes the command from the Screen. Removing the SELECT_COMMAND
	 * also clears the List's Select command.
	 * @param cmd the Command to be removed
	 */
	public void removeCommand(Command cmd) {
		// The command is removed from the screen first. An equal-looking Command that is a
		// different object leaves the select command set.
		super.removeCommand(cmd);
		if (cmd == selectCommand) {
			setSelectCommand(null);
		}
	}
	
	/**
	 * Sets the List's Select command.
	 * @param command the new Select command, or null
	 */
	public void setSelectCommand(Command command) {
		// Stored as given with no checks; null is accepted and means no select command.
		selectCommand = command;
	}
	
	//**********************************************
	// ChoiceGroup-based methods
	//**********************************************

	public void setFitPolicy(int fitPolicy) {
		choiceGroup.setFitPolicy(fitPolicy);
	}
	
	public int getFitPolicy() {
		return choiceGroup.getFitPolicy();
	}
	
 	public void setFont(int elementNum, Font font) {
		choiceGroup.setFont(elementNum, font);
	}
 	
 	public Font getFont(int elementNum) {
		return choiceGroup.getFont(elementNum);
	}
}
