/*
 * Fetches one URL on its own thread through HttpFetcher.fetch and discards the response. setUrl
 * must be called before start, because a null URL makes run do nothing.
 */
package unnamed;

class FetchThread extends Thread {

    String url;

    FetchThread(final MetaParser p) {
        this.url = null;
    }

    public void run() {
        try {
            if (url != null) {
                HttpFetcher.fetch(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // setting the url for metadata thread
    public void setUrl(String metaurl) {
        this.url = metaurl;
    }

}
