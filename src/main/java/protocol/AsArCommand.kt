/*
 * Request that sends AS and expects an AR response.
 */
package protocol

import gardaria.printer.PrinterRequest

class AsArCommand : PrinterRequest("AS", "AR")
