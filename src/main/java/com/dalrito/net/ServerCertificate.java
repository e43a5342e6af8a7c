package com.dalrito.net;

public enum ServerCertificate {
    FRWRD_ME(
        "-----BEGIN CERTIFICATE-----\n" +
        "MIICojCCAYoCCQC/7NBXGyfMLDANBgkqhkiG9w0BAQUFADATMREwDwYDVQQDDAhm\n" +
        "cndyZC5tZTAeFw0xMzExMTcxNDE2NDVaFw0xNDExMTcxNDE2NDVaMBMxETAPBgNV\n" +
        "BAMMCGZyd3JkLm1lMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlrDT\n" +
        "xK0a/3PE67LG1kzMSMhRp0Ap4SjSJk0ewAlmY1hrVuS5+OwR3AqzGleHs9QXF9+p\n" +
        "zTzGzoukCd46wchCh/hTkHWlnPDa4BF/BX0V4NBdnIr4CFdPMHXZOzyN74qNf2/g\n" +
        "0SDk4qYXXD/VIvmG+p7FCBKn3F/rbP+CmBOyu15itOrpZYMFCR8YcxeOKDDDIVPK\n" +
        "Ah7/S67yHFYCK6dUb5RnQXMD3UrfESdX15XUmUqfApgOtQ4spfbrfhKBfGkJfNUe\n" +
        "GZui1CgrnA6POjIFV7EEh626y1V7ovqa7JzODM5rUT9p1C0PrxbrpRXoXvCa0cFg\n" +
        "62FMQyoRhQwX6ukfuwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAFggWUx91uEB30\n" +
        "GvGLrp//UAOSmUDk9tvF2JVh8aig01k3K80ecOeoJezbtbsTDF9xUSj8R/WYtaDr\n" +
        "W1VKTCqq1UnFA0eDfn+jZ97KG6doTCuUvn8zCzjqKMO7caAZ7iSk7xefHAbfRsCK\n" +
        "GveyqjxzWv2tzY7s3uniayYaXW7GeW5NQjQfnb2KVuMk+/p5L42FmY6b+r+RhzDi\n" +
        "4A+HteHdTfqsob5NFfKEqH/HLy+LpqI5fFGVeYtkt/wACaGeernZaBLemywfXPsg\n" +
        "w8xYarutPtI0Z3pvpna0mGvpW4GPSp1Y6rgwJeWWA211Pumn8D2X/qc4L4+PuiyE\n" +
        "Hn4diAUq\n" +
        "-----END CERTIFICATE-----\n"
    ),
    ALL_FRWRD_ME(
        "-----BEGIN CERTIFICATE-----\n" +
        "MIIDmDCCAoACCQChOlZq1dgwWjANBgkqhkiG9w0BAQUFADCBjDELMAkGA1UEBhMC\n" +
        "SUwxEzARBgNVBAgMClNvbWUtU3RhdGUxETAPBgNVBAcMCFRlbCBBdml2MRAwDgYD\n" +
        "VQQKDAdBZGllbmNlMQwwCgYDVQQLDANSJkQxEzARBgNVBAMMCiouZnJ3cmQubWUx\n" +
        "IDAeBgkqhkiG9w0BCQEWEWFib3V0QGFkaWVuY2UuY29tMCAXDTE0MDkxMTEyMjQz\n" +
        "NloYDzIxOTQwMjE0MTIyNDM2WjCBjDELMAkGA1UEBhMCSUwxEzARBgNVBAgMClNv\n" +
        "bWUtU3RhdGUxETAPBgNVBAcMCFRlbCBBdml2MRAwDgYDVQQKDAdBZGllbmNlMQww\n" +
        "CgYDVQQLDANSJkQxEzARBgNVBAMMCiouZnJ3cmQubWUxIDAeBgkqhkiG9w0BCQEW\n" +
        "EWFib3V0QGFkaWVuY2UuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKC\n" +
        "AQEA2FHt/gcGOWhfeeMxljO6M+o0nCTI3JQ8bstfZ83E6m47Myq8Bw1tL6C2qH+1\n" +
        "XMRJEcBePlP3iO9eLggNB9rD0nucFP0gdVMr8/p6YyiIegw1mF1rBD2XUuqRG2wS\n" +
        "ttmG4MY0JytTTmTT4bYs36qJEt0SnS7DWZUcQaTkLB1d+T5MVUG+QUycmEC2UDxS\n" +
        "z9+poS8a9MnapOYlYJ6p4nlzV7gHxI570S3j07fRjUybJ3nRXacg3xsIww3NjXC+\n" +
        "aCx87ukbj7tr5gy+10xeMHGFGaJdXI83TGcRI6AN6lpM2+lcxiCw6KLqm/dWx0Fb\n" +
        "OAebrhBSh9pqeHohZYrwl6RAqwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAZ4onm\n" +
        "r7T/wuRbt3HvtSM/NjkAUiafcyuTObXJbSlICZ53WxiqnpC7NxP+cJzBRa3I7VQT\n" +
        "R2znLHmGqeMqR0VylwGRhqI9VaUxA1356lOiXDJL7SX1K3q1ro80LpbRHGA8nO0t\n" +
        "7skA2LS+U35MrhtB/oct3/BLRd+K0Fpp2Lx2qqkkERK7g8bpWNfoS6tR3wyGHqeb\n" +
        "iat3iCV+nQGfGfkLPOkYecX+s9m8/7Q847Y272K2KxwGJdOGpl2pqdZBxf9HJ+NB\n" +
        "f7o9S6NXSXHkTZL/kmps2syV9EJiQda8ixQQQNKmJkPpkLnbUULpAWpTfYEE1SVS\n" +
        "qWr/QY7YJqj/TyPU\n" +
        "-----END CERTIFICATE-----\n"
    ),
    ADBOOST_DALRITO_COM(
        "-----BEGIN CERTIFICATE-----\n" +
        "MIIDnjCCAoYCCQDPcmae6bzdOzANBgkqhkiG9w0BAQUFADCBkDELMAkGA1UEBhMC\n" +
        "SUwxDzANBgNVBAgMBklzcmFlbDERMA8GA1UEBwwIVGVsIEF2aXYxEDAOBgNVBAoM\n" +
        "B0FkaWVuY2UxCzAJBgNVBAsMAklUMRwwGgYDVQQDDBNhZGJvb3N0LmFkaWVuY2Uu\n" +
        "Y29tMSAwHgYJKoZIhvcNAQkBFhFhYm91dEBhZGllbmNlLmNvbTAeFw0xNDA3MTUx\n" +
        "MzU3MjVaFw0xODA3MTQxMzU3MjVaMIGQMQswCQYDVQQGEwJJTDEPMA0GA1UECAwG\n" +
        "SXNyYWVsMREwDwYDVQQHDAhUZWwgQXZpdjEQMA4GA1UECgwHQWRpZW5jZTELMAkG\n" +
        "A1UECwwCSVQxHDAaBgNVBAMME2FkYm9vc3QuYWRpZW5jZS5jb20xIDAeBgkqhkiG\n" +
        "9w0BCQEWEWFib3V0QGFkaWVuY2UuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n" +
        "MIIBCgKCAQEA1R3i3uSvfhkvZu1K11jN5yWAhEeBkFrEDP+KAr9CyCndJMqO3ST8\n" +
        "URuYR7+EGXYTkDcNzFBHyNUlN5or3MIXMlkRu+RDmcLXR7/uwrttCzY0NFgXrqbS\n" +
        "Hbug75KZM5xqOkGf8aMh4byyEgnPuc3qf9CGq5s8iQueguY8zUvZwaeAHRCSVl8b\n" +
        "sthxGZ2NgXAtsFTruotRu9V0s+ir6xOBhqUXl1bl8GyzykLiXB8dEiAR9C665h2Z\n" +
        "YANypHmPYIdfKGzWv0DyFxaEIDko5IIfrOr4K86F2nYuKZrrcuRCW32wBwVLy4VM\n" +
        "Poihe5qhvDsQ/dwI97C6SKC/8dFt9RMsVwIDAQABMA0GCSqGSIb3DQEBBQUAA4IB\n" +
        "AQCrCyj/yIKsX+wwPx4HksDtWCpQDPuQ1v2pwueZ9XOAae8AQ/vQQNWsNhbjp5rX\n" +
        "YPRadhqttmcrAocgv7AaLvQEqCBw/A/oa6ZXb8kJUWfW6ccQ8i/eUY76K2DnnXc+\n" +
        "9+NY8UZvZlw4e8viY6oiTgsPbqlgHNxXFKlmM+f8DCeVXDIGYHslRrsjsHYu3GXp\n" +
        "kaIB454JuF5ToxFu7q2dUG0LF+n2dEW1jANQJ7QIbXTtGHlBl0Q+TiAQaSkkypRh\n" +
        "mUnMEoLs9HvsiCmDC9JI+F4ipV+OhFFcKvHyTpD30ceoVlE3QgdnlVHl+htNUvvt\n" +
        "gnBtPEgPIIfD8/363RYe0QY0\n" +
        "-----END CERTIFICATE-----\n"
    );

    final String pem;

    ServerCertificate(String pem) {
        this.pem = pem;
    }
}
