// Part of the stand-in for Google Play services' map renderer (see PlayServices.java): the markers
// and polylines on a stand-in map, kept in memory. They stand in for play-services-maps 19.0.0's
// marker and polyline delegates (com.google.android.gms.internal.maps.zzah and zzap), which
// com.google.android.gms.maps.model.Marker and Polyline call; the public method behind each
// obfuscated name is noted beside it.
package stubs.gms;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class MapObjects {
    private MapObjects() {
    }

    static final class MarkerObject extends Remote {
        final StandInMap map;
        final String id;
        LatLng position;
        String title;
        String snippet;
        /** What the icon's BitmapDescriptor wraps (see StandInMap.icon), or null for the default marker. */
        IObjectWrapper icon;
        float alpha;
        float zIndex;
        float anchorU;
        float anchorV;
        boolean visible;
        boolean infoWindowShown;
        IObjectWrapper tag;

        MarkerObject(StandInMap map, String id, MarkerOptions o) {
            super(com.google.android.gms.internal.maps.zzah.class);
            this.map = map;
            this.id = id;
            position = o.getPosition();
            title = o.getTitle();
            snippet = o.getSnippet();
            icon = o.getIcon() == null ? null : o.getIcon().zza();
            alpha = o.getAlpha();
            zIndex = o.getZIndex();
            anchorU = o.getAnchorU();
            anchorV = o.getAnchorV();
            visible = o.isVisible();
        }

        @Override
        Object call(Method m, Object[] a) {
            switch (m.getName()) {
                case "zzd": return alpha; // getAlpha
                case "zzf": return zIndex; // getZIndex
                case "zzg": return System.identityHashCode(self); // hashCode
                case "zzi": return tag; // getTag
                case "zzj": return position; // getPosition
                case "zzk": return id; // getId
                case "zzl": return snippet; // getSnippet
                case "zzm": return title; // getTitle
                case "zzH": return infoWindowShown; // isInfoWindowShown
                case "zzI": return visible; // isVisible
                case "zzE": return a[0] == self; // equals
                case "zzn": infoWindowShown = false; break; // hideInfoWindow
                case "zzD": map.showInfoWindow(this); break; // showInfoWindow
                case "zzo": map.remove(this); break; // remove
                case "zzp": alpha = (Float) a[0]; break; // setAlpha
                case "zzq": anchorU = (Float) a[0]; anchorV = (Float) a[1]; break; // setAnchor
                case "zzt": icon = (IObjectWrapper) a[0]; break; // setIcon
                case "zzw": position = (LatLng) a[0]; break; // setPosition
                case "zzy": snippet = (String) a[0]; break; // setSnippet
                case "zzz": tag = (IObjectWrapper) a[0]; break; // setTag
                case "zzA": title = (String) a[0]; break; // setTitle
                case "zzB": visible = (Boolean) a[0]; break; // setVisible
                case "zzC": zIndex = (Float) a[0]; break; // setZIndex
                default: return NONE;
            }
            map.changed();
            return null;
        }
    }

    static final class PolylineObject extends Remote {
        final StandInMap map;
        final String id;
        List<LatLng> points;
        float width;
        int color;
        float zIndex;
        boolean clickable;
        boolean visible;
        IObjectWrapper tag;

        PolylineObject(StandInMap map, String id, PolylineOptions o) {
            super(com.google.android.gms.internal.maps.zzap.class);
            this.map = map;
            this.id = id;
            points = new ArrayList<>(o.getPoints());
            width = o.getWidth();
            color = o.getColor();
            zIndex = o.getZIndex();
            clickable = o.isClickable();
            visible = o.isVisible();
        }

        @Override
        @SuppressWarnings("unchecked")
        Object call(Method m, Object[] a) {
            switch (m.getName()) {
                case "zzd": return width; // getWidth
                case "zze": return zIndex; // getZIndex
                case "zzf": return color; // getColor
                case "zzh": return System.identityHashCode(self); // hashCode
                case "zzi": return tag; // getTag
                case "zzl": return id; // getId
                case "zzn": return new ArrayList<>(points); // getPoints
                case "zzE": return clickable; // isClickable
                case "zzG": return visible; // isVisible
                case "zzD": return a[0] == self; // equals
                case "zzp": map.remove(this); break; // remove
                case "zzq": clickable = (Boolean) a[0]; break; // setClickable
                case "zzr": color = (Integer) a[0]; break; // setColor
                case "zzw": points = new ArrayList<>((List<LatLng>) a[0]); break; // setPoints
                case "zzz": tag = (IObjectWrapper) a[0]; break; // setTag
                case "zzA": visible = (Boolean) a[0]; break; // setVisible
                case "zzB": width = (Float) a[0]; break; // setWidth
                case "zzC": zIndex = (Float) a[0]; break; // setZIndex
                default: return NONE;
            }
            map.changed();
            return null;
        }
    }
}
