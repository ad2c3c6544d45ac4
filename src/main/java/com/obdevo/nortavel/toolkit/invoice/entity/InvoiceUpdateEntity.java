package com.obdevo.nortavel.toolkit.invoice.entity;

/**
 * Request body of ThirdPartService.updateInvoice (PUT rest/invoice/{invoiceId}).
 */
public class InvoiceUpdateEntity {
}
