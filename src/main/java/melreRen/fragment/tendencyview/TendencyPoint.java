/*
 * Holds one bar's source values next to the screen coordinates computed from them; all fields are
 * package-visible and set directly.
 */
package melreRen.fragment.tendencyview;

/**
 * One minute bar of the tendency chart: its time in minutes of the day, its prices and volume, and
 * the screen positions worked out from them.
 */
class TendencyPoint {
    int time;
    double open;
    double high;
    double low;
    double close;
    double volume;

    float x;
    float openY;
    float highY;
    float lowY;
    float closeY;
    float volumeY;
}
