// Stands in for the com.vodyasov.amr library (audiostream metadata manager), which the package
// registry does not serve: same package, class names and the methods the app uses.
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {

    void onNewHeaders(String url, List<String> genre, List<String> name, List<String> description,
                      List<String> logo, List<String> headers);

    void onNewStreamTitle(String oldTitle, String newTitle);
}
