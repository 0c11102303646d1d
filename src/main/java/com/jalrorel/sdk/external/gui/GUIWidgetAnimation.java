/*
 * Pairs an animation with an integer state value and state mask, each with final setters and
 * getters; the constructor routes its three arguments through those setters. getBitCount splits an
 * int into its four bytes and adds the s_bitCount entry for each byte.
 */
package com.jalrorel.sdk.external.gui;

class GUIWidgetAnimation
{
	protected static final char[] s_bitCount =
	{
	};

	protected GUIAnimation			m_animation;
    protected int					m_stateMask;
    protected int					m_stateValue;


	public GUIWidgetAnimation(int _stateValue,int _stateMask,GUIAnimation _animation)
	{
		setStateValue(_stateValue);
		setStateMask(_stateMask);
		setAnimation(_animation);
	}

	public static int getBitCount(int x)
	{
		return s_bitCount[ (x>> 0) & 0xFF ] +
			   s_bitCount[ (x>> 8) & 0xFF ] +
			   s_bitCount[ (x>>16) & 0xFF ] +
			   s_bitCount[ (x>>24) & 0xFF ] ;
	}


	public final void setAnimation(GUIAnimation _animation)
	{
		m_animation = _animation;
	}
	public final GUIAnimation getAnimation()
	{
		return m_animation;
	}

	public final void setStateValue(int _stateValue)
	{
		m_stateValue = _stateValue;
	}
	public final int getStateValue()
	{
		return m_stateValue;
	}

	public final void setStateMask(int _stateMask)
	{
		m_stateMask = _stateMask;
	}
	public final int getStateMask()
	{
		return m_stateMask;
	}


}
