// Stand-in for the ALCT SDK: one page of a driver's invoices.
package com.beltara.mdp.response;

import com.beltara.mdp.model.Invoice;

import java.util.List;

public class GetInvoicesResponse {
    private final List<Invoice> driverInvoices;

    public GetInvoicesResponse(List<Invoice> driverInvoices) {
        this.driverInvoices = driverInvoices;
    }

    public List<Invoice> getDriverInvoices() { return driverInvoices; }
}
