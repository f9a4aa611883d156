/*
 * Holds a named, ordered list of Sample objects that subclasses fill through addSample. getSamples
 * returns the live list, so a sample's index is its row position.
 */
package times.fun.animal.list;

import java.util.ArrayList;
import java.util.List;

public abstract class Soundboard
{
	private List<Sample> samples;
	private String name;
	public Soundboard(String name)
	{
		samples = new ArrayList<Sample>();
		this.name = name;
	}
	protected Sample addSample(int imgId, String text, int enjoyId, int resId)
	{
		Sample sample = new Sample(imgId, text, enjoyId, resId);
		samples.add(sample);
		return sample;
	}
	public String getName()
	{
		return name;
	}
	public List<Sample> getSamples()
	{
		return samples;
	}
}
