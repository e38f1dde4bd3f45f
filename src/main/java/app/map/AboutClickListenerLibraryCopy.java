package app.map;

// Library code (appcompat AlertDialog.Builder.setMessage and setSingleChoiceItems writing AlertController.AlertParams) that R8 inlined into AboutClickListener; kept unchanged, out of the build.
final class AboutClickListenerLibraryCopy {
    void setMessage(m1.b_2 message, String changelog) {
                ((g.b_2) message.c).f = changelog;
    }

    void setSingleChoiceItems(m1.b_2 singleChoiceItems, String[] strArr, Object context, int[] values, int checked) {
                g.b_2 params = (g.b_2) singleChoiceItems.c;
                params.n = strArr;
                params.p = new DialogChoiceListener(context, 0, values);
                params.s = checked;
                params.r = true;
    }
}
