package com.ralnono.common.utils.geom;

/**
 * Generic transition between values
 *
 * @param <T>
 */
class Transition<T extends Interpolable<T>> {

	/** List of transition procedures */
	public enum TransitionMode {
		/** Linear transition between values */
		TRANSITION_LINEAR,
		/** Transition using interpolations from a look-up table */
		TRANSITION_LOOKUP_TABLE,
		/** Immediate transition */
		TRANSITION_IMMEDIAT,
		/** Transition using a square function */
		TRANSITION_ACCELERATE,
	}

	/** Duration of the transition */
	protected int duration;
	/** Position between zero and the duration */
	protected int position;
	/** Current value */
	protected T current;
	/** Starting point */
	protected T from;
	/** Ending point */
	protected T to;

	private TransitionMode mode;
	private int overflow;
	/**
	 * True means current is up to date. Every change that can alter the value sets it false, so
	 * getValue recomputes once.
	 */
	private boolean dirty;

	private static final float[] DEFAULT_LOOKUP_TABLE = new float[]
			{
			0.0f,
			0.0060866196f,
			0.013641772f,
			0.023261216f,
			0.035902493f,
			0.053200155f,
			0.078152865f,
			0.11675174f,
			0.1820036f,
			0.30148795f,
			0.5f,
			0.6985121f,
			0.8179964f,
			0.88324827f,
			0.9218471f,
			0.9467999f,
			0.9640975f,
			0.9767388f,
			0.9863582f,
			0.99391335f,
			1.0f
			};

	/**
	 * Entries are percents at evenly spaced times from 0 to duration. The last entry applies at or
	 * past the end.
	 */
	private float[] lookupTable = DEFAULT_LOOKUP_TABLE;

	public Transition(TransitionMode mode)
	{
		this.mode = mode;
		this.duration = 0;
		this.dirty = false;
	}

	/**
	 * Construct a transition and set range the range and duration
	 * @param mode Mode of valalues between from and to
	 * @param from Starting point
	 * @param to Ending point
	 * @param duration Duration of the transition
	 */
	public Transition(TransitionMode mode, T from, T to, int duration)
	{
		this(mode);
		setRange(from, to, duration);
	}

	/**
	 * Get a value of the transition depending the mode and the position
	 * @return Current interpolated value
	 */
	public T getValue()
	{
		if (!dirty)
		{
			dirty = true;
			TransitionMode mode = this.mode;
			if (mode == TransitionMode.TRANSITION_LOOKUP_TABLE && lookupTable == null)
			{
				mode = TransitionMode.TRANSITION_IMMEDIAT;
			}
			// A zero duration would divide by zero in the other modes, so it jumps straight to the
			// end value.
			if (duration == 0)
			{
				mode = TransitionMode.TRANSITION_IMMEDIAT;
			}

			switch (mode)
			{
			case TRANSITION_LINEAR:
				{
					// Example: position 250 of 1000 gives 0.25.
					float percent = (float) position / duration;
					current = from.interpolate(to, percent);
				}
			break;
			case TRANSITION_LOOKUP_TABLE:
				{
					// Needs at least two entries when position is below duration.
					int lastindex = lookupTable.length - 1;
					float percent;
					if (position < duration)
					{
						// Integer math picks the table segment around position. Example with 21
						// entries and duration 1000: position 125 gives i 2, t0 100 and t1 150, so
						// percent lies halfway between entries 2 and 3.
						int i = position * lastindex / duration;
						float y0 = lookupTable[i];
						float y1 = lookupTable[i + 1];
						//get start and end point of interpolation
						float t0 = (float) duration * i / lastindex;
						float t1 = (float) duration * (i + 1) / lastindex;
						percent = y0 + (y1 - y0) * (position - t0) / (t1 - t0);
					}
					else
					{
						percent = lookupTable[lastindex];
					}
					current = from.interpolate(to, percent);
				}
			break;
			case TRANSITION_IMMEDIAT:
				{
					// Holds the same object as to, not a copy.
					this.current = to;
				}
			break;
			case TRANSITION_ACCELERATE:
				{
					// Float arithmetic. Example: duration 2000 gives absRange 4000, and position
					// 1000 gives 1000 / 4000 = 0.25, so progress grows with the square of
					// position.
					float absRange = (float) duration * duration / 1000;
					float percent = ((float) position * position / 1000) / absRange;
					current = from.interpolate(to, percent);
				}
			break;
			default:
				//do nothing
				break;
			}
		}
		return current;
	}

	/**
	 * Transition already started
	 * @return true if the transition was already started
	 */
	public final boolean hasStarted()
	{
		return position > 0;
	}

	/**
	 * The progression is the same at the end
	 * @return true if the transition is at the end
	 */
	public final boolean isFinished()
	{
		// With duration 0 the transition counts as finished from the start.
		return position >= duration;
	}

	/**
	 * Advances above or below duration are stored in overflow
	 * @param time New advance value
	 */
	public final void advance(int time)
	{
		int p = position;
		position += time;
		boolean below = position < 0;
		boolean above = position > duration;
		if (below || above)
		{
			// Overflow is measured from duration in both directions. With duration 500, position
			// 600 stores 100 and position -200 stores -700.
			overflow = position - duration;
			position = below ? 0 : duration;
		}
		if (p != position)
		{
			dirty = false;
		}
	}

	/**
	 * Set an advance value (between 0 and duration)
	 * @param time New advance value
	 */
	public final void setPosition(int time)
	{
		int p = position;
		position = time;
		// Same clamping as advance, but time is absolute rather than added.
		boolean below = position < 0;
		boolean above = position > duration;
		if (below || above)
		{
			overflow = position - duration;
			position = below ? 0 : duration;
		}
		if (p != position)
		{
			dirty = false;
		}
	}

	/**
	 * Set a new duration
	 * @param duration New duration
	 */
	public final void setDuration(int duration)
	{
		int oldDuration = this.duration;
		int p = position;
		// Negative durations clamp to 0. If the new duration is below position, position moves to
		// the end and the excess becomes overflow.
		if (duration < 0)
		{
			this.duration = 0;
		}
		else
		{
			this.duration = duration;
		}
		if (position > this.duration)
		{
			overflow = position - this.duration;
			position = this.duration;
		}
		if (oldDuration != this.duration || p != position)
		{
			dirty = false;
		}
	}

	/**
	 * Get the current duration
	 * @return The duration
	 */
	public final int getDuration()
	{
		return duration;
	}

	/**
	 * Set a new starting point
	 * @param from New starting point
	 */
	public final void setFrom(T from)
	{
		this.from = from;
		// Changing an endpoint clears any overflow.
		clearOverflow();
		dirty = false;
	}

	/**
	 * Get the current starting point
	 * @return Starting point of the transition
	 */
	public final T getFrom()
	{
		return from;
	}

	/**
	 * Set a new ending point
	 * @param to New ending point
	 */
	public final void setTo(T to)
	{
		this.to = to;
		clearOverflow();
		dirty = false;
	}

	/**
	 * Get the current ending point
	 * @return Ending point of the transition
	 */
	public final T getTo()
	{
		return to;
	}

	/**
	 * Get the current position in the transition
	 * @return The current position
	 */
	public final int getPosition()
	{
		return position;
	}

	/**
	 * Get the overflow
	 * @return The overflow between position and the bounds of the transition
	 */
	public final int getOverflow()
	{
		return overflow;
	}

	private final void clearOverflow()
	{
		overflow = 0;
		dirty = false;
	}

	/**
	 * Put the transition at position 0
	 */
	public final void reset()
	{
		if (position != 0)
		{
			dirty = false;
		}
		// Overflow is cleared even when position was already 0, without forcing a recompute.
		overflow = position = 0;
	}

	/**
	 * Set the range of the transition
	 * @param from Starting point
	 * @param to End point
	 * @param duration Duration of the whole transition
	 */
	public void setRange(T from, T to, int duration)
	{
		setFrom(from);
		setTo(to);
		// Called last because setFrom and setTo reset overflow, while setDuration may record a new
		// one if position exceeds the new duration.
		setDuration(duration);
	}

	/**
	 * Set the whole lookup table of the transition
	 * @param table Table which will store the lookup table
	 */
	public final void setLookupTable(float[] table)
	{
		// The array is kept by reference and the cached value is not invalidated. A new table
		// shows after the next position, range or duration change. A null table makes the lookup
		// mode behave as immediate.
		this.lookupTable = table;
	}

	/**
	 * Reset the default lookup table
	 */
	public final void useDefaultLookupTable()
	{
		this.setLookupTable(DEFAULT_LOOKUP_TABLE);
	}
}
