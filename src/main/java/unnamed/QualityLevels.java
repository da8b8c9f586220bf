package unnamed;

public class QualityLevels {
	public enum Quality {
		High, Medium, Low
	}

}
