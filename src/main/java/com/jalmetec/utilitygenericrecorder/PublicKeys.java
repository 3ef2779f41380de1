/*
 * Returns fixed string literals: one id string, and one of several long base64 strings chosen by
 * an integer index. No state is kept, and neither method reads its Context parameter. Each
 * returned value is a compile-time constant, so the pieces joined with + are concatenated once by
 * the compiler, and repeated calls with the same input return the same interned String object.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class PublicKeys {
    /**
     * Returns the same literal on every call, whatever context is passed.
     */
    public static String getKeyId(Context context){
        return "00224395500416499535";
    }

    /**
     * Compares num with 0 through 9 in turn and returns the string for the first match. Any other
     * value, including negative numbers, falls through to the final return.
     */
    public static String getPublicKey(Context context, int num){
        if (num==0){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjEpzYsscd7vmC1JTdP4b44ozVeOclhU1"+
                    "1GQtWy8lSJwO+uuZJXtt0p6KXPDMu3THKC3NYGxG7Cadcsy+a2rWf8GxfA8vFsuf/KRSNO0GONU2"+
                    "WIR/LSvbv1lQe+fbD0DZS8GR2334P28rZhgUxuSzK0ktUogaX4UMDhCMe68qesnOrcbMJY3HpAgx"+
                    "vy4NaZoyUOfxSmUkEnMfmxk4DY16tqjRmZnvQohLFV5lV2+5RNW2qRMCp37OoPVZaKbqdKlEkKx3"+
                    "Hn4VIr+pj1SQ2wJ4Tz0gcE8lUEoMD2FetuwfN+3Aogazl3ODypudosShtXc6auxLMGFORqSyCIn3"+
                    "tvPDEQIDAQAB"
                    ;
        }
        // This branch returns text identical to the num 0 string.
        if (num==1){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjEpzYsscd7vmC1JTdP4b44ozVeOclhU1"+
                            "1GQtWy8lSJwO+uuZJXtt0p6KXPDMu3THKC3NYGxG7Cadcsy+a2rWf8GxfA8vFsuf/KRSNO0GONU2"+
                            "WIR/LSvbv1lQe+fbD0DZS8GR2334P28rZhgUxuSzK0ktUogaX4UMDhCMe68qesnOrcbMJY3HpAgx"+
                            "vy4NaZoyUOfxSmUkEnMfmxk4DY16tqjRmZnvQohLFV5lV2+5RNW2qRMCp37OoPVZaKbqdKlEkKx3"+
                            "Hn4VIr+pj1SQ2wJ4Tz0gcE8lUEoMD2FetuwfN+3Aogazl3ODypudosShtXc6auxLMGFORqSyCIn3"+
                            "tvPDEQIDAQAB"
            ;
        }
        if (num==2){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnQAHH9ZuXlFQd+Ytp1V6uP+M1tdCEqb2"+
                            "g6OTpE/GST3qqQTY/EIhD2JJRjnwW5YEjeUMjcLK8qBdd1XnJcRTwPMqOFs2LPCCqaXYR+JL2rmP"+
                            "+DwZeNh1YWOxQDSrbMZSwvMgqmWTfoK15AYt0slDr5BBaMb+yWrIEACGUgWjawj6/feKowfXZOFW"+
                            "Y4fXPy2jVdFgbXaKekQEAplFWEH5fIXEuSdWRRfQsDbHDS1lqX2e1CIiyd4r2JKs8E79+esJfcXE"+
                            "udZI39zA65nZxI0pzGax/WRS70xxlfMWACRq2182eNUOFWk+CyfHkIF3GGQXma4T/mXwcBXx/Zfo"+
                            "DMWjDQIDAQAB"
            ;
        }
        if (num==3){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqrtUaFo0/pxaw1PZ6I6CELmF2i2JdAJK"+
                            "gRgWw9c8NUEwLA/qZkWamUG/NCZpIgnExZcA0nAv+D0IlNa3QtIiUEzvvl8W+jeupnNBsIeNH7UE"+
                            "Wa08FpPihqI/M1XwkTj+B2Xv4CGp6O3/ax3KZC7rgTn+5JQgS+a5TjRlpZ4mBR1Y30z04yQ+tUfQ"+
                            "dzClVA9unQ46GQFHqMtKOfBJBvU8joOtZyz7OU8U5bNNo9ZKH4vH4ew3eHmeUGnwrJVwYev0NVCx"+
                            "r7lNwqihMG7c50KwoJrcP4LKykwwxSKnd8ntqTsl012UXDhIiT1M1+15SZnXTZflxz0FcsXLU9mb"+
                            "IdjsWwIDAQAB"
            ;
        }
        if (num==4){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApq89H/X4vw08fO6lUFAIkCx1Hk1AJ6r1"+
                            "iSur6bhMIb2zQnm03vC9GbqznNR4IQd8Zx9wBUzq5byiwovVmfzSWSDQUZBi0zflKAquP76MwQ8T"+
                            "qWe1tQy5yOQ6OD70gyZU4WmjOVDaWm6ErY19EpDtnjnCaXa+1amAj1NBtnSLWtSqBCfJSnNlYbwa"+
                            "x3XtecYqo0Q22Sha1r60SXQN8XTI3UOgZNlntPysQ6RBiJKfNqaJHgzlSJ8RGfrCJtssOj5ht+Ze"+
                            "wWrSM4HsAbzAyH6uyPQxfbtpa0+NgbeAbKozCOPx0rjrVKfN5fFe4xWTG6y9jJr7pdzmBUdDzxXq"+
                            "wZhTVwIDAQAB"
            ;
        }
        if (num==5){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgq1/Ov/4hZlH06Pizg5nIzxlx020oGRI"+
                            "KsEFZH7cmzaZcww6rL9+rh4mnI6qsfB3WnH9lIVUoy81Nyh4ZjEpcUcrgk7mD8xANablJ6zxSPhe"+
                            "Hx4iOuavTEh00PvbOjB4Zrkp6+JbEmb6QIUU4Vd6T05j9sshK5PKzqryJsXgJE6DwrRvlI1R4vii"+
                            "3oxq30XMgCrlWcIIoLzL77Dypm82liEZ3Gbc9O3IMcOwPCJCrVYNW9/B/3gpYnRxexZpb20hkj3v"+
                            "KdfpGV8XOLiBvDsTeIh8MD/LrAISLye26qnCJzANAymJ+nowWV2Mr4H6MTraC67D/Ne3zsUTJVZg"+
                            "SrVn3wIDAQAB"
            ;
        }
        if (num==6){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxI2pE2UE5PuoGbN2RqhW3AXi5XEsWQrm"+
                            "MvxIxJssJVO+WvmRg/zMY3ncOsepvtM9FaqwKGmk9P29iE3XSnO3AQ81WOK+gwgfSYIUltgTAGuW"+
                            "9dQsJbWsRvByyknnT46MGQmRm8m3wdd/+jm5tKvKUDbhxw7ocBOOG4AJVqVpN4BqyFMlmWA3P7BU"+
                            "TRgGCAWpWwea4IKv6g8r/oD0p8tKpOWZqpReFZKEI9e3GJ9u5LxzgEYGji6mwxssplSfumkT0adq"+
                            "33Sh7o1f/rdhvFm+V+FGpk6P22fpCEzjiZ6T7Inx0Ra7rL1D5pwVoW/wQMGbGc+OAI9bM6jmvLs6"+
                            "GOk2nwIDAQAB"
            ;
        }
        if (num==7){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh/fy5NH5I6Hq5eA6XGL/7Hw+/asunamY"+
                            "FjMygXqqrJdCYkfFK1s89ZNz8tYiAopjPkS12h0lBWRj0gGTzYlQzrjMevSn4LtGSAt+xIisGhPo"+
                            "el+YfHKDIgE2pdkpb1Or28g7KcceqkJ9tJfLtCOHPGWMeXAKWKvV3eiTv289J/0QvOxy1//dJhBe"+
                            "++s/B9/mGx+nm/lVC2lGQZbnKY/x6IcPNowPOkHwBqbP9iSs6zfq40ayjtSUgBqSCVh1CZ1dn7L5"+
                            "FVS8DGMWhHofJb/xWtBJiFyV6k8P7frUPS5r1bTlJvIN71WyaKsloSJLnGO2DAhUAH+6jHaXhGwo"+
                            "uRgLtQIDAQAB"
            ;
        }
        if (num==8){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiLPXBKYSvQkBsPw873wgxU8CHPv1HzJc"+
                            "ZfV7SBL3g6J+RveNMnrp4nuTHNcB/7BvBdtUqokoxOUp3TNdFd0PNc4raVDjBUIAE1CHTd05quk0"+
                            "+lIgZOCD6ZSXTy5LwUBxp+Xq47ZZYNKvgiE98GavjYkM8lLaThwYuBVuX/zf45vgYNXMVoqK/uHr"+
                            "CNcf7WzA/Z4WC1ojTdTLFPRk2STp9Oba2rIKQlm0CgsRDYEzJFaDRRLl4/HiTVPAXXCk5ITSGGEn"+
                            "S7260dg7tFfJlUCK3inb6WbwCqqaV3jJQswxCDNN674xloXgf9U2pq1eBnjkn/YV0yUHpDJH/t28"+
                            "Pt0SdwIDAQAB"
            ;
        }
        if (num==9){
            return
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoLHTjDZ8PerfWJa0OJs9NV6/aNFrOsUy"+
                            "rJZZm4D2cP5+V27oH7TePe8QpOqc8Xt6AluvVESBGoL7FlVckziwTdBHwtOz+PX8NIDk9J9cGpHO"+
                            "nbLfgWoZXpWOwS8lk82MZZb5rw15bZ+1TAcnxv35WOnFbtBpr3X3IvX1hN3snEKsduh24sagEzhA"+
                            "OhDLlq+0af5kqL6Eon7OkINrmMhij1a6/4ewkyzkMXmx6ZMiBBu2H1DjBZ4qA0lb6fruLXQoK7Np"+
                            "Fyb7q2pXRNP5vgEIH4SpEr9X793C5iU2nVr0jz4CCkW4NxeAECTzwQg1se5se1n5hAexqBfMSFq+"+
                            "oldIgwIDAQAB"
            ;
        }
        // Fallback for every num outside 0..9. Its text equals the num 6 string, so for example
        // num 12 and num 6 return equal strings.
        return
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxI2pE2UE5PuoGbN2RqhW3AXi5XEsWQrm"+
                        "MvxIxJssJVO+WvmRg/zMY3ncOsepvtM9FaqwKGmk9P29iE3XSnO3AQ81WOK+gwgfSYIUltgTAGuW"+
                        "9dQsJbWsRvByyknnT46MGQmRm8m3wdd/+jm5tKvKUDbhxw7ocBOOG4AJVqVpN4BqyFMlmWA3P7BU"+
                        "TRgGCAWpWwea4IKv6g8r/oD0p8tKpOWZqpReFZKEI9e3GJ9u5LxzgEYGji6mwxssplSfumkT0adq"+
                        "33Sh7o1f/rdhvFm+V+FGpk6P22fpCEzjiZ6T7Inx0Ra7rL1D5pwVoW/wQMGbGc+OAI9bM6jmvLs6"+
                        "GOk2nwIDAQAB"
        ;
    }
}
