package telrilix.application.Conversions;

import java.util.ArrayList;

/**
 * The events of one MIDI track chunk. Every event is kept as ints 0..255: its variable-length
 * delta in ticks, then its status and data bytes, with no running status. MidiFormat writes the
 * name first, then its own tempo, key and time signature events, then these.
 */
public class MidiFormatTrackData {

	static final int NOTE_OFF = 0x80, NOTE_ON = 0x90, PROGRAM_CHANGE = 0xC0;

	/**
	 * Track-name meta event: delta 0, FF 03, the length, then the name's bytes.
	 */
	public int[] TrackNameData;
	public ArrayList<int[]> playEvents = new ArrayList<int[]>();

	public MidiFormatTrackData(String name)
	{
		byte[] text = name.getBytes();
		int[] length = VariableLength(text.length);
		TrackNameData = new int[3 + length.length + text.length];
		TrackNameData[1] = 0xFF;
		TrackNameData[2] = 0x03;
		System.arraycopy(length, 0, TrackNameData, 3, length.length);
		for (int i = 0; i < text.length; i++)
			TrackNameData[3 + length.length + i] = text[i] & 0xFF;
	}

	public void noteOn(int delta, int key, int velocity)
	{
		AddEvent(delta, NOTE_ON, key, velocity);
	}

	public void noteOff(int delta, int key)
	{
		AddEvent(delta, NOTE_OFF, key, 0);
	}

	/**
	 * A note-on now and its note-off duration ticks later.
	 */
	public void noteOnOffNow(int duration, int key, int velocity)
	{
		noteOn(0, key, velocity);
		noteOff(duration, key);
	}

	public void progChange(int program)
	{
		AddEvent(0, PROGRAM_CHANGE, program);
	}

	/**
	 * Key and duration pairs played one after another. A key of -1 is a rest: its duration is
	 * added to the delta of the next note.
	 */
	public void noteSequenceFixedVelocity(int[] keyDurationPairs, int velocity)
	{
		int rest = 0;
		for (int i = 0; i + 1 < keyDurationPairs.length; i += 2)
		{
			if (keyDurationPairs[i] == -1)
			{
				rest += keyDurationPairs[i + 1];
				continue;
			}
			noteOn(rest, keyDurationPairs[i], velocity);
			noteOff(keyDurationPairs[i + 1], keyDurationPairs[i]);
			rest = 0;
		}
	}

	private void AddEvent(int delta, int... statusAndData)
	{
		int[] time = VariableLength(delta);
		int[] event = new int[time.length + statusAndData.length];
		System.arraycopy(time, 0, event, 0, time.length);
		System.arraycopy(statusAndData, 0, event, time.length, statusAndData.length);
		playEvents.add(event);
	}

	/**
	 * Seven bits a byte, most significant first, the high bit set on every byte but the last:
	 * 200 gives 0x81 0x48.
	 */
	static int[] VariableLength(int value)
	{
		int count = 1;
		for (int rest = value >>> 7; rest > 0; rest >>>= 7)
			count++;
		int[] bytes = new int[count];
		for (int i = count - 1; i >= 0; i--)
		{
			bytes[i] = (value & 0x7F) | (i == count - 1 ? 0 : 0x80);
			value >>>= 7;
		}
		return bytes;
	}
}
