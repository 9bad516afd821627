package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One part of a trip's fare (base fare, distance, waiting, tax, ...) with its amount. */
public class FareStructureInfo implements Serializable {

	@SerializedName("info")
	private String info;
	@SerializedName("value")
	private double value;
	@SerializedName("currency_unit")
	private String currencyUnit;

	public String getInfo() {
		return info;
	}

	public double getValue() {
		return value;
	}

	public String getCurrencyUnit() {
		return currencyUnit;
	}
}
