package rs.zendenix.icmynet.model.elastic;

/**
 * One slice of a volume chart: a group's amounts in the window and its colour.
 */
public class NetflowExporterVolumeBucket {

	private String name;
	private String color;
	private double in;
	private double out;
	private double total;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public double getIn() {
		return in;
	}

	public void setIn(double in) {
		this.in = in;
	}

	public double getOut() {
		return out;
	}

	public void setOut(double out) {
		this.out = out;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
