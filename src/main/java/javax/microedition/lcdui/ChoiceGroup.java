/*
 * A choice item whose elements are Android CheckBox views for MULTIPLE and RadioButton views for
 * the other types, all children of one RadioGroup. That child list is the only element store, so
 * sizes, indices and selection states are read straight from the views. Every button shares one
 * listener, which passes any check change on to notifyStateChanged. Images are accepted but not
 * kept, and a single font value stands for all elements.
 */
package javax.microedition.lcdui;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrorel.sdk.android.AppCtrl;

import java.util.Objects;


public class ChoiceGroup extends Item implements Choice {

	protected int iType = 0;

	protected int iFitPolicy = 0;

	protected RadioGroup rgGroup = new RadioGroup(AppCtrl.context);
	protected Internals internals = new Internals();
	protected Font fontAll = Font.getDefaultFont();

	/**
	 * Only EXCLUSIVE, MULTIPLE and POPUP are accepted, and the image array, when given, must match
	 * the string array in length. A null element string makes insert throw NullPointerException.
	 * The elements are added before the label and main view are set.
	 */
	public ChoiceGroup(String labelStr, int choiceType, String[] stringElements, Image[] imageElements) {
		if (choiceType != EXCLUSIVE && choiceType != MULTIPLE && choiceType != POPUP) {
			throw new IllegalArgumentException();
		}

		if (imageElements != null && imageElements.length != stringElements.length)
			throw new IllegalArgumentException();

		iType = choiceType;

		for (int i = 0; i < stringElements.length; i++) {
			append(stringElements[i], imageElements == null ? null : imageElements[i]);
		}


		setLabel(labelStr);


		setMainView(rgGroup);
	}

	public ChoiceGroup(String labelStr, int choiceType) {
		this(labelStr, choiceType, new String[0], null);
	}

	@Override

	public int size() {
		return rgGroup.getChildCount();
	}

	@Override
	public String getString(int index) {
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException();

		// Every child is a CompoundButton, which is a TextView, so this cast always succeeds for
		// children added by insert.
		return ((TextView) rgGroup.getChildAt(index)).getText().toString();
	}

	@Override
	public Image getImage(int index) {
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException();

		return null;
	}

	@Override
	public int append(String stringPart, Image imagePart) {
		insert(size(), stringPart, imagePart);
		// The new element goes at the end, so the returned index is the old size. For example,
		// with 3 elements the new one lands at index 3 and 3 is returned.
		return size() - 1;
	}

	@Override
	public void insert(int elementNum, String stringPart, Image imagePart) {
		Objects.requireNonNull(stringPart);

		if (elementNum < 0 || elementNum > size())
			throw new IndexOutOfBoundsException();


		CompoundButton compoundButton;
		// RadioButtons inside a RadioGroup exclude one another, which gives the single-selection
		// types. CheckBoxes are not managed by the group, so any number of them can be checked.
		if (iType == MULTIPLE) {
			compoundButton = new CheckBox(AppCtrl.context);
		} else {
			compoundButton = new RadioButton(AppCtrl.context);
		}
		compoundButton.setText(stringPart);
		// The listener fires on user taps and also on setChecked calls that change the state.
		// Because of this, setSelectedIndex and setSelectedFlags trigger notifyStateChanged too.
		compoundButton.setOnCheckedChangeListener(internals);
		rgGroup.addView(compoundButton, elementNum);

	}

	@Override
	public void delete(int elementNum) {
		if (elementNum < 0 || elementNum >= size())
			throw new IndexOutOfBoundsException();

		rgGroup.removeViewAt(elementNum);
	}

	@Override
	public void deleteAll() {
		rgGroup.removeAllViews();
	}

	@Override
	public void set(int elementNum, String stringPart, Image imagePart) {
		if (elementNum < 0 || elementNum >= size())
			throw new IndexOutOfBoundsException();

		// The replacement is inserted at the same index, which pushes the old element to
		// elementNum+1, where it is then deleted. The new button starts unchecked, so the old
		// element's selection is not carried over.
		insert(elementNum, stringPart, imagePart);
		delete(elementNum + 1);
	}


	@Override
	public boolean isSelected(int elementNum) {
		if (elementNum < 0 || elementNum >= size())
			throw new IndexOutOfBoundsException();

		return ((CompoundButton) rgGroup.getChildAt(elementNum)).isChecked();
	}

	@Override
	public int getSelectedIndex() {
		// Returns the first checked element for the single-selection types. MULTIPLE always gets
		// -1, and so does a group with nothing checked.
		if (iType != MULTIPLE) {
			if (size() != 0) {
				for (int i = 0; i < size(); i++) {
					if (isSelected(i)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public int getSelectedFlags(boolean[] selectedArray_return) {
		Objects.requireNonNull(selectedArray_return);
		if (selectedArray_return.length < size())
			throw new IllegalArgumentException();

		// Each slot receives the element's check state inside the condition, and slots past the
		// element count are set to false. For example, with 3 elements where 0 and 2 are checked
		// and an array of length 5, the result is [t,f,t,f,f] and the method returns 2.
		int count = 0, num = size();
		for (int i = 0; i < selectedArray_return.length; i++) {
			if (i < num && (selectedArray_return[i] = isSelected(i)))
				count++;
			else
				selectedArray_return[i] = false;
		}
		return count;
	}

	@Override
	public void setSelectedIndex(int elementNum, boolean selected) {
		if (elementNum < 0 || elementNum >= size())
			throw new IndexOutOfBoundsException();

		((CompoundButton) rgGroup.getChildAt(elementNum)).setChecked(selected);
	}

	@Override
	public void setSelectedFlags(boolean[] selectedArray) {
		Objects.requireNonNull(selectedArray);
		// empty becomes true as soon as any processed flag is true.
		boolean empty = false;

		if (selectedArray.length < size())
			throw new IllegalArgumentException();

		for (int i = 0; i < size(); i++) {
			setSelectedIndex(i, selectedArray[i]);
			empty = (empty || selectedArray[i]);
			// For the single-selection types, elements are set in order up to the first true flag
			// and the loop stops there. With EXCLUSIVE and [f,t,t], element 0 is unchecked,
			// element 1 is checked and element 2 is left alone.
			if (iType != MULTIPLE && selectedArray[i])
				break;
		}

		// When a single-selection group receives no true flag, element 0 is checked. For example,
		// [f,f] ends up with element 0 selected.
		if (iType != MULTIPLE && !empty && size() > 0) {
			setSelectedIndex(0, true);
		}
	}

	@Override
	public void setFitPolicy(int fitPolicy) {
		if (fitPolicy != TEXT_WRAP_DEFAULT && fitPolicy != TEXT_WRAP_ON && fitPolicy != TEXT_WRAP_OFF)
			throw new IllegalArgumentException();


		// The policy is only stored and returned; it does not change how the buttons are laid out.
		iFitPolicy = fitPolicy;
	}

	@Override
	public int getFitPolicy() {
		return iFitPolicy;
	}

	@Override
	public void setFont(int elementNum, Font font) {
		// The index is only validated, and the font replaces the one shared by every element.
		// getFont does not validate its index and returns that shared font.
		if (elementNum < 0 || elementNum >= size())
			throw new IndexOutOfBoundsException();

		fontAll = font;
	}

	@Override
	public Font getFont(int elementNum) {
		return fontAll;
	}

	private class Internals implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			notifyStateChanged();
		}
	}
}
