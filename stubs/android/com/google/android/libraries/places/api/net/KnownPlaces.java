// Data of the Places stand-in (PlacesClient): Melbourne-area places, one a line:
// id|types|primary text|secondary text|latitude|longitude
package com.google.android.libraries.places.api.net;

import java.util.ArrayList;
import java.util.List;

final class KnownPlaces {
    private static final String DATA = """
            p01|AIRPORT,ESTABLISHMENT|Melbourne Airport|Departure Dr, Melbourne Airport VIC 3045, Australia|-37.6690|144.8410
            p02|TRAIN_STATION,ESTABLISHMENT|Southern Cross Station|Spencer St, Docklands VIC 3008, Australia|-37.8184|144.9525
            p03|TRAIN_STATION,ESTABLISHMENT|Flinders Street Station|Flinders St, Melbourne VIC 3000, Australia|-37.8183|144.9671
            p04|HOSPITAL,ESTABLISHMENT|Royal Melbourne Hospital|300 Grattan St, Parkville VIC 3050, Australia|-37.7993|144.9560
            p05|STADIUM,ESTABLISHMENT|Melbourne Cricket Ground|Brunton Ave, Richmond VIC 3002, Australia|-37.8200|144.9834
            p06|ESTABLISHMENT|Queen Victoria Market|Queen St, Melbourne VIC 3000, Australia|-37.8076|144.9568
            p07|AIRPORT,ESTABLISHMENT|Avalon Airport|80 Beach Rd, Lara VIC 3212, Australia|-38.0394|144.4695
            p08|ESTABLISHMENT|Melbourne Convention and Exhibition Centre|1 Convention Centre Pl, South Wharf VIC 3006, Australia|-37.8253|144.9530
            p09|HOSPITAL,ESTABLISHMENT|The Alfred|55 Commercial Rd, Melbourne VIC 3004, Australia|-37.8460|144.9820
            p10|STADIUM,ESTABLISHMENT|Marvel Stadium|740 Bourke St, Docklands VIC 3008, Australia|-37.8165|144.9475
            p11|STREET_ADDRESS|120 Collins St|Melbourne VIC, Australia|-37.8143|144.9705
            p12|STREET_ADDRESS|350 Bourke St|Melbourne VIC, Australia|-37.8136|144.9638
            p13|STREET_ADDRESS|200 Chapel St|Prahran VIC, Australia|-37.8505|144.9935
            p14|STREET_ADDRESS|15 High St|Kew VIC, Australia|-37.8060|145.0310
            p15|STREET_ADDRESS|88 Acland St|St Kilda VIC, Australia|-37.8675|144.9795
            p16|STREET_ADDRESS|500 Sydney Rd|Brunswick VIC, Australia|-37.7690|144.9615
            p17|STREET_ADDRESS|45 Church St|Richmond VIC, Australia|-37.8215|144.9985
            p18|STREET_ADDRESS|250 Toorak Rd|South Yarra VIC, Australia|-37.8395|144.9935
            p19|STREET_ADDRESS|12 Station St|Box Hill VIC, Australia|-37.8190|145.1230
            p20|STREET_ADDRESS|300 Lygon St|Carlton VIC, Australia|-37.7990|144.9670
            p21|STREET_ADDRESS|100 Smith St|Collingwood VIC, Australia|-37.8040|144.9835
            p22|STREET_ADDRESS|75 Nicholson St|Footscray VIC, Australia|-37.8000|144.8990
            p23|STREET_ADDRESS|20 Lonsdale St|Dandenong VIC, Australia|-37.9875|145.2140
            p24|STREET_ADDRESS|5 Nepean Hwy|Brighton VIC, Australia|-37.9070|145.0010
            p25|LOCALITY,POLITICAL|Melbourne|VIC, Australia|-37.8136|144.9631
            p26|LOCALITY,POLITICAL|St Kilda|VIC, Australia|-37.8676|144.9809
            p27|LOCALITY,POLITICAL|Richmond|VIC, Australia|-37.8230|144.9980
            p28|LOCALITY,POLITICAL|Fitzroy|VIC, Australia|-37.7980|144.9780
            p29|LOCALITY,POLITICAL|Footscray|VIC, Australia|-37.8000|144.9000
            p30|LOCALITY,POLITICAL|Frankston|VIC, Australia|-38.1440|145.1260
            p31|LOCALITY,POLITICAL|Geelong|VIC, Australia|-38.1499|144.3617
            p32|LOCALITY,POLITICAL|Box Hill|VIC, Australia|-37.8190|145.1220
            p33|LOCALITY,POLITICAL|Glen Waverley|VIC, Australia|-37.8780|145.1650
            p34|LOCALITY,POLITICAL|Williamstown|VIC, Australia|-37.8600|144.8970
            """;

    static final List<String[]> ROWS = new ArrayList<>();

    static {
        for (String line : DATA.split("\n")) if (!line.isBlank()) ROWS.add(line.split("\\|"));
    }
}
