package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Graphics;

/**
 * This class is a simple slider.
 */
class GUISlider extends GUIWidget {
	/**
	 * Picks the rect inside state animation 8 that forms the slider box.
	 */
	protected int m_sliderBoxID;
	protected int m_valueStep;
	
	protected int m_minValue;
	protected int m_maxValue;
	protected int m_value;

	protected boolean m_showOnlyWhenFocused;
	protected boolean m_showTextWhenFocused;
	protected boolean m_constrainToSteps;


	void init(int ID) {
		setID(ID);

		m_minValue = 0;
		m_maxValue = 100;
		m_value = 0;
		m_valueStep = 1;

		m_showOnlyWhenFocused = false;
        m_showTextWhenFocused = true;
        m_constrainToSteps = true;

		m_sliderBoxID = 0;

		setKeepTouchingWhenDragging(true);

		// Actions 10 and 11 step the activated slider down and up by one value step.
		setAction(
			10, 
			0, 
			0,
			this, 
			new GUIAction.GUIActionCallback() {
				public boolean invoke(GUIAction action) {
					return onKeyLeft(action);
				}
			}
		);

		setAction(
			11, 
			0, 
			0, 
			this, 
			new GUIAction.GUIActionCallback() {
				public boolean invoke(GUIAction action) {
					return onKeyRight(action);
				}
			}
		);

		// Both 4 and 5 go through onClickStub, which passes only those spots on to onClick.
		setAction(
			4, 
			0, 
			0,
			this, 
			new GUIAction.GUIActionCallback() {
				public boolean invoke(GUIAction action) {
					return onClickStub(action);
				}
			}
		);
		setAction(
			5, 
			0, 
			0,
			this, 
			new GUIAction.GUIActionCallback() {
				public boolean invoke(GUIAction action) {
					return onClickStub(action);
				}
			}
		);
	}

	boolean onKeyLeft(GUIAction action) {
		// The activated widget must be a GUISlider or the cast throws.
		GUISlider slider = (GUISlider)action.getActivatedWidget();
		if(slider != null) slider.decrementValue();
		return false;
	}

	boolean onKeyRight(GUIAction action) {
		GUISlider slider = (GUISlider)action.getActivatedWidget();
		if(slider != null) slider.incrementValue();
		return false;
	}

	boolean onClickStub(GUIAction action) {
		GUISlider slider = (GUISlider)action.getActivatedWidget();
		if(slider == null) return false;
		if (action.getActivationSpot() == 4 ||
				action.getActivationSpot() == 5) {
			slider.onClick(action);
		}
		return false;
	}

	protected void onClick(GUIAction action) {
		// activation spots 4 and 5: pointer pressed and pointer dragged
		if (action.getActivationSpot() != 4 &&
				action.getActivationSpot() != 5)
			return;
		GUIRect rc = GUIRect.getPool().lock();
		GUIPoint p = ((SActivationClick) action.getActivationData()).point;
		// Hit tests use the box without the screen translation. Drawing asks for screen
		// coordinates.
		getSliderBox(m_clientArea,false,rc);
		if (action.getActivationSpot() == 5 && rc.contains(p)) {
			// Example: box x=10, width 100, range 0..100, p.x=60 gives (50*101)/100 = 50. The
			// right edge p.x=110 gives 101, which setValue clamps to 100.
			int value = m_minValue + ((p.x - rc.point.x) * (m_maxValue - m_minValue + 1)) / rc.size.width;
			setValue(value);
		} else if (action.getActivationSpot() == 4) {
			// A press only steps the value when the slider has focus. A press inside the box
			// changes nothing.
			if (!getFocused()) { 
				GUIRect.getPool().free(rc);
				return;
			}
			if (p.x < rc.point.x) {
				decrementValue();
			} else if (p.x > rc.getRight()) {
				incrementValue();
			}
		}
		GUIRect.getPool().free(rc);
	}

	private void getSliderBox(final GUIRect clientRect, boolean globalCoordinates, GUIRect sliderRect) {
		// If animation 8 is missing or its rect is empty, the whole client rect is used.
		GUIAnimation slider = getStateAnimation(8);
		
		sliderRect.set(clientRect);
		
		if (slider != null )
		{
			GUIRect sliderRect_ = GUIRect.getPool().lock();
			slider.getRect(m_sliderBoxID, sliderRect_);
			if(!sliderRect_.isEmpty()) {
				clientToWindow(sliderRect_, sliderRect);
				if (globalCoordinates) {
					windowToScreen(sliderRect, sliderRect);
				}
			}
			GUIRect.getPool().free(sliderRect_);
		}
	}

	protected void drawBackground(RenderContext rc, GUIRect clientRect) {
		Graphics gr = rc.graphics;

		super.drawBackground(rc,clientRect);

		if (m_showOnlyWhenFocused && !getFocused())
		{
			return;
		}

		GUIRect clipRect = GUIRect.getPool().lock();

		GUIRect sliderRect = GUIRect.getPool().lock();

		getSliderBox(clientRect, true, sliderRect);

		GUIAnimation slider = getStateAnimation(256);
		if (slider != null )
		{
			// The clip is saved and restored, so the narrowed fill clip doesn't affect later
			// drawing.
			GUIEngine.getClippingRect(gr,clipRect);
			// Fill width is proportional to the value. Example: value 25, range 0..100, box width
			// 200 gives 50.
			int newWidth = (m_maxValue == m_minValue) ? sliderRect.size.width : ((m_value - m_minValue) * sliderRect.size.width)/ (m_maxValue - m_minValue);
			sliderRect.size.width = newWidth;
			GUIEngine.intersectClippingRect(gr, sliderRect);
			slider.drawTiled(rc, sliderRect);
			//Setting clipping back
			GUIEngine.setClippingRect(gr,clipRect);
		}


		GUIAnimation slide = getStateAnimation(258);
		if (slide != null )
		{
			GUISize slideSize = GUISize.getPool().lock();
			slide.getMaxSize(slideSize);
			int newWidth = (m_maxValue == m_minValue) ? sliderRect.size.width : ((m_value - m_minValue) * sliderRect.size.width)/ (m_maxValue - m_minValue);
			// The thumb is centred on the end of the fill and vertically in the box. A 40-wide
			// thumb starts 20 pixels left of that end.
			slide.draw(rc, sliderRect.point.x + newWidth - (slideSize.width >> 1), sliderRect.point.y + ((sliderRect.size.height - slideSize.height) >> 1));
			GUISize.getPool().free(slideSize);
		}

		GUIRect.getPool().free(sliderRect);

		GUIRect.getPool().free(clipRect);

	}

	protected void drawBorder(RenderContext rc, GUIRect clientRect) {
		GUIAnimation slide;

		super.drawBorder(rc,clientRect);

		if (m_showOnlyWhenFocused && !getFocused())
		{
			return;
		}

		slide = getStateAnimation(257);
		if (slide != null)
		{
			GUIRect sliderRect = GUIRect.getPool().lock();
			getSliderBox(clientRect, true, sliderRect);

			int newWidth = (m_maxValue == m_minValue) ? sliderRect.size.width : ((m_value - m_minValue) * sliderRect.size.width)/ (m_maxValue - m_minValue);
			GUISize slideSize = slide.getSize();
			slide.draw(rc, sliderRect.point.x - (slideSize.width>>1) + newWidth, sliderRect.point.y + ((sliderRect.size.height - slideSize.height)>>1));

			GUIRect.getPool().free(sliderRect);
		}
	}

	protected void drawText(RenderContext rc, GUIRect clientRect) {
		// Text is drawn when the flag is set, or while the slider itself is hidden for lack of
		// focus.
		if (m_showTextWhenFocused || (m_showOnlyWhenFocused && !getFocused()))
		{
			super.drawText(rc, clientRect);
		}
	}
	
	void setMinValue(int minValue) {
		// Can't set min value > max value
		if(minValue > m_maxValue) return;
		
		m_minValue = minValue;
		
		if(m_value < minValue)
			setValue(minValue);
	}
	
	void setMaxValue(int maxValue) { 
		// Can't set max value < min value
		if(maxValue < m_minValue) return;
		
		m_maxValue = maxValue;
		
		if(m_value > maxValue)
			setValue(maxValue);

	}

	void setValue(int newValue, boolean allow_on_value_changed_action)
	{
		int value;
		
		// A disabled slider ignores every value change, including the clamping from setMinValue
		// and setMaxValue.
		if (!getEnabled()) return;
		
		value = m_value;

		if (m_constrainToSteps) {
			// Rounds up to the next multiple of the step, e.g. step 5 turns 12 into 15. The step
			// must be non-zero while constraining, or % throws.
			int valueMod = ((newValue % m_valueStep) + m_valueStep) % m_valueStep;
			if (valueMod != 0) {
				newValue += m_valueStep - valueMod;
			}
		}

		// Clamping runs after rounding, so a bound wins even when it is off-step. Example: step
		// 30, max 100, value 95 rounds to 120 and then clamps to 100.
		if (newValue < m_minValue) {
			newValue = m_minValue;
		} else if (newValue > m_maxValue) {
			newValue = m_maxValue;
		}

		m_value = newValue;
		
		// Action 256 fires only on a real change and only when the caller allows it.
		if(value != newValue && allow_on_value_changed_action) {
			activateAction(
				256, 
				false, 
				new SActivationValueChanged(newValue)
			);
		}
	}
	
    /**
     * Creates slider
     * ID is set to -1.
     */
	public GUISlider() {
		init(-1);
	}
    
    /**
     * Creates slider with given ID
     * @param ID ID of slider
     */
	public GUISlider(int ID) { 
		init(ID);
	} 

	/**
     * Activation data carrying the new slider value.
     */
	class SActivationValueChanged {
		public int value;

		public SActivationValueChanged(int value1) {
			value = value1;
		}
	}

/////////////////////////////// Getters and setter start here

	/**
     * Returns minimum slider value.
     */
	public int getMinValue() { 
        return m_minValue; 
    }
	/**
     * Returns maximum slider value.
     */
    public int getMaxValue() { 
        return m_maxValue; 
    }

    /**
     * Set slider value.
     * @param value New value
     */
    public void setValue(int value) { 
        setValue(value, true); 
    }
	
    /**
     * Returns slider value.
     */
    public int getValue() { 
        return m_value; 
    }

    /**
     * Set the slider value step.
     * @param valueStep New value step
     */
    public void setValueStep(int valueStep) { 
        m_valueStep = valueStep; 
    }
	
    /**
     * Returns slider value step.
     */
    public int getValueStep() { 
        return m_valueStep; 
    }

    /**
     * Set the slider box ID.
     * @param sliderBoxID New box ID
     */
    public void setSliderBoxID(int sliderBoxID) { 
        m_sliderBoxID = sliderBoxID; 
    }
	
    /**
     * Returns slider box ID.
     */
    public int getSliderBoxID() { 
        return m_sliderBoxID; 
    } 

	/**
     * Increment value by value step.
     */
	public void incrementValue() { 
        // Goes through setValue, so the result is still rounded and clamped.
        setValue(getValue() + m_valueStep); 
    }
	
    /**
     * Decrement value by value step.
     */
    public void decrementValue() { 
        setValue(getValue() - m_valueStep); 
    }

	/**
     * If true slider will show only if slider is in focus, else it will be displayed all the time.
     * @param show Is slider showing only when in focus?
     */
    public void setShowOnlyWhenFocused(boolean show) { 
        m_showOnlyWhenFocused = show; 
    }
	
    /**
     * Returns is slider showing only when in focus.
     */
    public boolean getShowOnlyWhenFocused() { 
        return m_showOnlyWhenFocused; 
    }
	
    /**
     * If true the slider text is always drawn, else it is drawn only while the slider is hidden for lack of focus.
     * @param show Is slider text always drawn?
     */
    public void setShowTextWhenFocused(boolean show) { 
        m_showTextWhenFocused = show; 
    }
	
    /**
     * Returns whether the slider text is always drawn.
     */
    public boolean getShowTextWhenFocused() { 
        return m_showTextWhenFocused; 
    } 

	/**
     * if false, slider will set custom value, else it will always set value in range of value step. 
     * @param constrain Should it be constraned to steps?
     */
    public void setConstrainToSteps(boolean constrain) { 
        m_constrainToSteps = constrain; 
    }
	
    /**
     * Returns is slider constrained to value steps.
     */
    public boolean getConstrainToSteps() { 
        return m_constrainToSteps; 
    } 
    //////////////////////// end of getters and setters. 
};
