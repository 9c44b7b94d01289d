package com.fendalia.omutil;

/**
 * CSV-mapped fields of a line in the Seismic Network Information Report.
 *
 */
public interface SeismicNetworkInfo {

    /**
     * @return NetworkCode, NetworkCode or DOI
     */
    String getNetworkCode();

    /**
     * @return Name
     */
    String getName();

    /**
     * @return Link
     */
    String getLinkString();

    /**
     * @return Coordinate values, may be empty.
     */
    double[] getCoordinates();

    /**
     * @return getText(new StringBuilder()).toString() unless getText() overriden
     */
    default String getText() {
        return getText(new StringBuilder()).toString();
    }

    /**
     * @return This instance's csv-elements appended to sb
     */
    default StringBuilder getText(StringBuilder sb) {
        // Fields are joined with bare commas and no quoting, so a comma inside a value adds
        // fields. For example, "XX", "N", "L" and {1.5, 2.0} give "XX,N,L,1.5,2.0".
        sb.append(getNetworkCode());
        sb.append(',');
        sb.append(getName());
        sb.append(',');
        sb.append(getLinkString());
        final double[] coordinates = getCoordinates();
        for (int i = 0; i < coordinates.length; i++) {
            sb.append(',');
            sb.append(coordinates[i]);
        }
        return sb;
    }

    /**
     * @return getNetworkCode() + "-" + getName();
     */
    default String getToolTipText() {
        // The left operand is a String, so the '-' char is concatenated rather than added
        // numerically.
        return getNetworkCode() + '-' + getName();
    }
}
