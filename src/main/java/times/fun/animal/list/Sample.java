package times.fun.animal.list;

/**
 * One bundled sound: its picture, its title, its enjoy picture and its raw resource. The title is
 * also the name its copies are saved under.
 */
public class Sample {
	private int imageId;
	private String text;
	private int enjoyId;
	private int resId;
	public boolean IsLoving = false;

	public Sample(int imgId, String text, int enjoyId, int resId) {
		this.imageId = imgId;
		this.text = text;
		this.enjoyId = enjoyId;
		this.resId = resId;
	}

	public int getImageId() {
		return imageId;
	}

	public String getText() {
		return text;
	}

	public int getEnjoyId() {
		return enjoyId;
	}

	public int getResId() {
		return resId;
	}

	public String getName() {
		return text;
	}

	public boolean isLoving() {
		return IsLoving;
	}

	public void setLoving(boolean loving) {
		IsLoving = loving;
	}
}
