/*
 * Starts the Spring application and scans every component under com.bellerex, so beans outside
 * this package load too.
 */
package com.bellerex.resource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.bellerex")
public class ResourceApplication {

    public static void main(String[] args) {
        SpringApplication.run(ResourceApplication.class, args);
    }

}
