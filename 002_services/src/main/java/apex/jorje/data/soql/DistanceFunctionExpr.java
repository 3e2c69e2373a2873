/*
 * Holds a DISTANCE call: the location field measured from, the latitude and longitude of the
 * reference point as BigDecimal, and the unit string.
 */
package apex.jorje.data.soql;

import java.math.BigDecimal;

/**
 * {@code DISTANCE(field, GEOLOCATION(latitude, longitude), 'unit')}.
 */
public final class DistanceFunctionExpr {
    public final FieldIdentifier field;
    public final BigDecimal latitude;
    public final BigDecimal longitude;
    public final String unit;

    public DistanceFunctionExpr(FieldIdentifier field,
            BigDecimal latitude,
            BigDecimal longitude,
            String unit) {
        this.field = field;
        this.latitude = latitude;
        this.longitude = longitude;
        this.unit = unit;
    }
}
